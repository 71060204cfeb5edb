/*
 * Returns the stored POS id, or an empty string when the settings or the id are missing.
 */
package net.selsania.korona.pos.next.pos

import net.selsania.korona.pos.next.posClient.store.PosStore

suspend fun loadSetupPosId(posStore: PosStore): String {
    val posStoreInstance = posStore.store
    return posStoreInstance.get()?.posId ?: ""
}
