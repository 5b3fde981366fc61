/*
 * Sends device enrollment, periodic check-ins and site-approval requests to an HTTP API as JSON
 * POSTs, and turns status codes and response bodies into result values. Each public call builds a
 * JSONObject, checkIn and enroll starting from deviceInfo, and hands it to postJson. postJson runs
 * the blocking connection on the IO dispatcher and returns the status with a JSONObject, which is
 * empty when the body is missing or is not JSON. The token from a successful enroll is the bearer
 * the other calls take; passing null sends no Authorization header.
 */
package app.device

import android.os.Build
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Calls the device-agent API. */
/** [baseUrl] defaults to the system property raltanor.api.url when it is set. */
class DeviceClient(val baseUrl: String = System.getProperty("raltanor.api.url") ?: "https://app.example") {

    /**
     * A 200 response gives Ok, 400 gives InvalidCode, and any other status, I/O error or JSON
     * error gives Failed.
     */
    sealed class EnrollResult {
        data class Ok(val deviceId: String, val token: String) : EnrollResult()
        object InvalidCode : EnrollResult()
        data class Failed(val cause: Throwable) : EnrollResult()
    }

    sealed class CheckInResult {
        /** [policyJson] is the server's policy object as JSON text, or null
         *  if the response carries none. */
        data class Ok(val policyJson: String?) : CheckInResult()
        object Released : CheckInResult()
        object Unauthorized : CheckInResult()
        data class Failed(val cause: Throwable) : CheckInResult()
    }

    suspend fun enroll(code: String, deviceName: String?): EnrollResult {
        val body = JSONObject()
            .put("code", code.trim().uppercase())
            .put("device", deviceInfo().put("name", deviceName))
        return try {
            val (status, json) = postJson("/api/device/enroll", body, null)
            when (status) {
                // getString throws JSONException when a key is missing, for example on the empty
                // object postJson returns for a non-JSON body. The catch below turns that into
                // Failed.
                200 -> EnrollResult.Ok(
                    deviceId = json.getString("deviceId"),
                    token = json.getString("token"),
                )
                400 -> EnrollResult.InvalidCode
                else -> EnrollResult.Failed(IOException("HTTP $status"))
            }
        } catch (e: IOException) {
            EnrollResult.Failed(e)
        } catch (e: JSONException) {
            EnrollResult.Failed(e)
        }
    }

    suspend fun checkIn(
        token: String?,
        installedApps: List<Pair<String, String>>?,
        released: Boolean,
        updateStatusJson: String?,
    ): CheckInResult {
        val body = deviceInfo().put("released", released)
        if (updateStatusJson != null) {
            // A malformed updateStatusJson is dropped silently, and the check-in is still sent
            // without it.
            runCatching { body.put("updateStatus", JSONObject(updateStatusJson)) }
        }
        if (installedApps != null) {
            // Each (package, label) pair becomes one object. An empty list sends an empty array,
            // while null leaves the key out.
            body.put(
                "installedApps",
                JSONArray(
                    installedApps.map { (pkg, label) ->
                        JSONObject().put("package", pkg).put("label", label)
                    },
                ),
            )
        }
        return try {
            val (status, json) = postJson("/api/device/checkin", body, token)
            // Order matters here: 401 is checked before the generic non-200 case, and "release" is
            // read only on a 200, where a missing flag counts as false.
            when {
                status == 401 -> CheckInResult.Unauthorized
                status != 200 -> CheckInResult.Failed(IOException("HTTP $status"))
                json.optBoolean("release") -> CheckInResult.Released
                else -> CheckInResult.Ok(json.optJSONObject("policy")?.toString())
            }
        } catch (e: IOException) {
            CheckInResult.Failed(e)
        }
    }

    /**
     * Asks the server to approve [domain]. Returns true when the request
     * was accepted (200), false otherwise.
     */
    suspend fun requestSite(token: String?, domain: String): Boolean {
        return try {
            val body = JSONObject().put("domain", domain)
            // A rejection and a network failure both yield false.
            postJson("/api/device/request-site", body, token).first == 200
        } catch (e: IOException) {
            false
        }
    }

    /** Posts [body] to [path] on the IO dispatcher; returns the HTTP status and the response JSON. */
    private suspend fun postJson(path: String, body: JSONObject, bearer: String?): Pair<Int, JSONObject> =
        withContext(Dispatchers.IO) {
            val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                if (bearer != null) connection.setRequestProperty("Authorization", "Bearer $bearer")
                // Kotlin's toByteArray encodes the body as UTF-8, matching the declared content
                // type.
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                val status = connection.responseCode
                // errorStream can be null for non-2xx replies. The text then becomes "", which
                // fails to parse and yields an empty object.
                val stream = if (status in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
                status to (runCatching { JSONObject(text) }.getOrNull() ?: JSONObject())
            } finally {
                // Runs on success and on exceptions, releasing the connection either way.
                connection.disconnect()
            }
        }

    /**
     * A new object is built per call, so callers can add keys to it freely.
     */
    private fun deviceInfo(): JSONObject = JSONObject()
        .put("model", Build.MODEL)
        .put("manufacturer", Build.MANUFACTURER)
        .put("androidVersion", Build.VERSION.RELEASE)
        .put("agentVersion", "0.2.10")
}
