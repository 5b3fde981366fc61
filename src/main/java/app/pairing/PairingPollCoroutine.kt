/*
 * Polls the service every 250 ms until its status is positive, then returns that status.
 */
package app.pairing

import ai.raltanor.setup.PairingService
import kotlinx.coroutines.delay

suspend fun pairingPollCoroutine(service: PairingService): Int {
    while (service.status <= 0) delay(250)
    return service.status
}
