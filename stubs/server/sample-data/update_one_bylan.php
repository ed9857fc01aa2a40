{"packname":"com.android.content","versioncode":"2","url":"http://files.ad.example/files/content_v2.apk","content":"发现新版本,修复了一些问题。"}
