/*
 * Fetches the update manifest from UpdateManager.UPDATE_URL on Dispatchers.IO and turns it into a
 * Release. A non-200 reply, a missing field, malformed JSON or a network error gives null, with
 * errors logged as warnings. The connection is disconnected in every case.
 */
package app.update

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Fetches and validates the remote JSON update manifest. Runs on Dispatchers.IO. */
internal class UpdateChecker {
    suspend operator fun invoke(): Release? = withContext(Dispatchers.IO) {
        val connection = (URL(UpdateManager.UPDATE_URL).openConnection() as HttpURLConnection)
        try {
            connection.apply { connectTimeout = 15000; readTimeout = 20000 }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
            val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            // The hash is lowercased before it is matched, so an uppercase hex digest still
            // passes. A non-https url, or a hash that is not exactly 64 hex characters, makes
            // takeIf return null.
            Release(
                json.getInt("versionCode"), json.getString("versionName"),
                json.getString("url"), json.getString("apkSha256").lowercase(),
            ).takeIf { it.url.startsWith("https://") && it.apkSha256.matches(SHA256) }
        } catch (failure: Exception) {
            Log.w(UpdateManager.TAG, "Could not check for updates", failure); null
        } finally { connection.disconnect() }
    }
    companion object { private val SHA256 = Regex("^[0-9a-f]{64}$") }
}
