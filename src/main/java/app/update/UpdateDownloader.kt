/*
 * Writes the APK to noBackupFilesDir/update/update.apk on Dispatchers.IO, hashing each chunk as it
 * is written. The inner try disconnects before the hash is compared. The outer catch removes the
 * file on any IOException and rethrows it, so callers see either a verified file or an exception.
 */
package app.update

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Streams an [Release]'s APK to the private no-backup update directory and verifies its
 * SHA-256 as it downloads. Any existing update files are deleted first, and a new file is
 * deleted immediately if the download or hash check fails.
 */
internal class UpdateDownloader(private val context: Context, private val info: Release) {
    suspend operator fun invoke(): File = withContext(Dispatchers.IO) {
        val directory = File(context.noBackupFilesDir, "update").also(File::mkdirs)
        // Clears files left by earlier attempts. listFiles returns null when the path cannot be
        // listed as a directory, and then the cleanup is skipped.
        directory.listFiles()?.forEach(File::delete)
        val target = File(directory, "update.apk")
        val digest = MessageDigest.getInstance("SHA-256")
        val connection = (URL(info.url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000; readTimeout = 60000
        }
        try {
            try {
                if (connection.responseCode != HttpURLConnection.HTTP_OK)
                    throw IOException("HTTP ${connection.responseCode}")
                connection.inputStream.use { input -> target.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer); if (read < 0) break
                        total += read
                        // The cap is checked before the chunk is hashed or written, so the chunk
                        // that crosses 200 MiB is never written to the file.
                        if (total > 200L * 1024 * 1024) throw IOException("Update is too large")
                        digest.update(buffer, 0, read); output.write(buffer, 0, read)
                    }
                } }
            } finally { connection.disconnect() }
            // Each byte becomes two lowercase hex digits, so byte 0x0A gives "0a". This matches
            // the lowercased form that UpdateChecker stores.
            val actual = digest.digest().joinToString("") { "%02x".format(it) }
            if (actual != info.apkSha256) throw IOException("SHA-256 mismatch")
            target
        } catch (failure: IOException) {
            // Deletes a partial or mismatching file, then rethrows so the caller can record the
            // failure.
            target.delete(); throw failure
        }
    }
}
