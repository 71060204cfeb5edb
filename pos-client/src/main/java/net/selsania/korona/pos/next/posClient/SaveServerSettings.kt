/*
 * Merges new server connection fields into the stored settings, then switches the UI to the POS
 * view.
 */
package net.selsania.korona.pos.next.posClient

import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.views.CurrentView

internal suspend fun saveServerSettings(
    posStore: PosStore,
    posUI: PosUI,
    posServerAddress: String,
    posId: String,
    posServerToken: String
) {
    // copy replaces only the three server fields and keeps every other stored setting unchanged.
    posStore.store.set(
        posStore.store.get()?.copy(
            posServerAddress = posServerAddress,
            posId = posId,
            posServerToken = posServerToken
        )
    )
    posUI.currentView.value = CurrentView.POS
}
