package app.pairing

import ai.raltanor.setup.PairingService

/**
 * Hands the pairing code and the running service to PairingService.pairAndProvision.
 */
suspend fun pairingStartCoroutine(service: PairingService, pairingCode: String) {
    PairingService.pairAndProvision(service, pairingCode)
}
