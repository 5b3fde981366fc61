/*
 * Runs PairingService.pairAndProvision with the code and this coroutine's raw continuation; its
 * return value decides whether the caller suspends.
 */
package app.pairing

import ai.raltanor.setup.PairingService
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun pairingStartCoroutine(service: PairingService, pairingCode: String) {
    suspendCoroutineUninterceptedOrReturn<Any?> { PairingService.pairAndProvision(service, pairingCode, it) }
}
