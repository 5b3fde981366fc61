package app.update

/** One release from the update manifest. */
data class Release(val versionCode: Int, val versionName: String, val url: String, val apkSha256: String)
