/*
 * Saves the POS server address, POS id and token entered during setup. It then switches both the
 * setup UI and the POS UI to the POS view, and marks installation as finished.
 */
package net.selsania.korona.pos.next.pos

import androidx.compose.runtime.MutableState

import net.selsania.korona.pos.next.pos.views.CurrentStandaloneView
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.views.CurrentView

suspend fun saveInstallationSettings(
    posServerAddress: String,
    posId: String,
    posServerToken: String,
    posStore: PosStore,
    setupUI: SetupUI,
    posUI: PosUI,
    finishedInstallation: MutableState<Boolean>
) {
    val posStoreInstance = posStore.store
    // Only the three connection fields change, and `copy` carries over all other stored settings;
    // if nothing is stored yet, this is null.
    val newSettings = posStoreInstance.get()?.copy(
        posServerAddress = posServerAddress,
        posId = posId,
        posServerToken = posServerToken,
    )
    posStoreInstance.set(newSettings)
    setupUI.currentStandaloneView.value = CurrentStandaloneView.POS
    posUI.currentView.value = CurrentView.POS
    finishedInstallation.value = true
}
