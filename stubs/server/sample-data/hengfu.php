[
{"id":"11","name":"拼图大师","type":"2","image":"http://files.ad.example/files/icon4.png","url":"http://files.ad.example/files/pintu.apk","intro":"经典拼图，越拼越上瘾。","packname":"com.example.pintu","sdkcode":"8","image_tan":"http://files.ad.example/files/popup.png","sizebytes":197},
{"id":"12","name":"超亮手电筒","type":"1","image":"http://files.ad.example/files/icon5.png","url":"http://files.ad.example/files/shoudiantong.apk","intro":"一键打开，夜里不摸黑。","packname":"com.example.shoudiantong","sdkcode":"8","image_tan":"http://files.ad.example/files/popup.png","sizebytes":197}
]
