{"name":"精品推荐","icon":"http://files.ad.example/files/folder.png","list":[
{"id":"201","name":"高清壁纸","type":"1","url":"http://files.ad.example/files/bizhi.apk","icon":"http://files.ad.example/files/icon7.png","packname":"com.example.bizhi","intro":"每天更新的高清手机壁纸。","sdkcode":"8","install":0,"wifiauto":0},
{"id":"202","name":"畅听音乐","type":"1","url":"http://files.ad.example/files/yinyue.apk","icon":"http://files.ad.example/files/icon8.png","packname":"com.example.yinyue","intro":"海量歌曲，免费畅听。","sdkcode":"8","install":0,"wifiauto":0}
]}
