/*
 * Sends a site request through DeviceClient and shows a long toast saying whether it was sent.
 * ShowResultToastCoroutine wraps it as the block launched in the browser's lifecycle scope.
 */
package app.ui

import ai.raltanor.R
import ai.raltanor.ui.BrowserActivity
import android.widget.Toast
import app.device.DeviceClient
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

suspend fun showResultToast(username: String?, password: String, activity: BrowserActivity) {
    val ok = DeviceClient().requestSite(username, password)
    val msg =
        if (ok) R.string.browser_request_sent else R.string.browser_request_link_failed
    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
}

/** The block that the block page's ask button launches in the browser's lifecycle scope. */
class ShowResultToastCoroutine(
    private val token: String?,
    private val domain: String,
    private val activity: BrowserActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The token and domain fields are passed as the username and password arguments, in that
     * order.
     */
    override suspend fun invoke(scope: CoroutineScope) = showResultToast(token, domain, activity)
}
