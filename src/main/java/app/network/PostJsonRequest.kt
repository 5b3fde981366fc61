/*
 * Posts a JSON body to the endpoint's baseUrl plus path, with a bearer token when one is given. It
 * returns the status code together with the response body parsed as JSON.
 */
package app.network

import app.device.DeviceClient
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class PostJsonRequest(
    val endpoint: DeviceClient,
    val path: String,
    val token: String?,
    val body: JSONObject,
) {
    /**
     * There is no suspension point here, so the blocking connection work runs on whatever
     * dispatcher the caller uses.
     */
    suspend fun invokeSuspend(): Pair<Int, JSONObject> {
        val connection = URL(endpoint.baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 15_000
            connection.readTimeout = 20_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }

            // The body must be written before responseCode is read. Kotlin's toByteArray encodes
            // as UTF-8.
            connection.outputStream.use { it.write(body.toString().toByteArray()) }

            val code = connection.responseCode
            // A null error stream or a non-JSON body yields an empty JSONObject, so the code alone
            // distinguishes outcomes.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            return code to runCatching { JSONObject(text) }.getOrDefault(JSONObject())
        } finally {
            connection.disconnect()
        }
    }
}
