package net.selsania.korona.pos.next.sco

import net.selsania.korona.pos.next.scoClient.store.ScoStore

/**
 * Loads the app's POS ID from storage
 */
suspend fun loadSetupPosId(scoStore: ScoStore): String {
    // A missing record and a missing ID both yield an empty string.
    return scoStore.store.get()?.posId ?: ""
}
