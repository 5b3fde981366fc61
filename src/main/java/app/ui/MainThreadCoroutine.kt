package app.ui

import ai.raltanor.ui.MainActivity
import app.pairing.PairingStateHolder

suspend fun mainThreadCoroutine(activity: MainActivity) {
    // Hands every emitted pairing state to a StatusCollector bound to this activity.
    PairingStateHolder.stateFlow.collect(StatusCollector(activity))
}
