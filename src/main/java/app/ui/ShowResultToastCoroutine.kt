package app.ui

import ai.raltanor.R
import ai.raltanor.ui.BrowserActivity
import android.widget.Toast
import app.device.DeviceClient

/**
 * Sends the site request and shows a long toast. A false result shows the link-failed message.
 */
suspend fun showResultToast(username: String, password: String, activity: BrowserActivity) {
    val ok = DeviceClient().requestSite(username, password)
    val msg =
        if (ok) R.string.browser_request_sent else R.string.browser_request_link_failed
    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
}
