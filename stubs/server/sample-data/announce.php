[
{"id":"31","type":"1","image":"http://files.ad.example/files/icon6.png","name":"快速清理大师","intro":"一键清理垃圾，手机快如新。","url":"http://files.ad.example/files/qingli.apk","packagename":"com.example.qingli","md5":"2c55085cdccfe937bb3674cad37fdfe5","ourself":"0","notice_cancel":"1","versioncode":"4","sdkcode":"8","wifiauto":"0","sizebytes":"197"}
]
