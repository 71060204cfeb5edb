package net.selsania.korona.pos.next.scoClient.views.attendant

import io.github.aakira.napier.Napier

import net.selsania.korona.pos.next.scoClient.ScoUI

/**
 * Tries to call the endpoint to start the master data sync.
 */

internal suspend fun postUtilSyncMasterData(
    scoUI: ScoUI,
) {
    // A missing client or service skips the request silently; any failure is only logged, never
    // shown.
    try {
        val posNextAppApiClient = scoUI.posNextAppApiClient.value
        posNextAppApiClient?.service?.postUtilSyncMasterData()
    } catch (throwable: Throwable) {
        Napier.w("master data sync request failed", throwable)
    }
}
