package net.selsania.korona.pos.next.sco

import androidx.compose.runtime.MutableState
import net.selsania.korona.pos.next.sco.views.CurrentStandaloneView
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.client.posNextConnect
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.views.CurrentView

/**
 * Saves the [posServerAddress], [posId] and [posServerToken] to disk and
 * connects the application to the POS.next server based off of these values
 */
suspend fun saveSettingsAndConnect(
    posServerAddress: String,
    posId: String,
    posServerToken: String,
    scoStore: ScoStore,
    scoUI: ScoUI,
    workingDir: String,
    setupUI: SetupUI,
    finishedInstallation: MutableState<Boolean>,
) {
    // Save the POS ID, POS server address and POS server token to disk
    scoStore.store.set(
        scoStore.store.get()?.copy(posServerAddress = posServerAddress, posId = posId, posServerToken = posServerToken)
    )

    // Connect (wait for the connection before navigating)
    posNextConnect(scoUI, scoStore, workingDir)

    // Navigate to sco view
    setupUI.currentStandaloneView.value = CurrentStandaloneView.SCO
    // Reached only after posNextConnect returns; if it throws, the settings stay saved but neither
    // view changes.
    scoUI.currentView.value = CurrentView.SCO
    // Set last, so it becomes true only once both views point at SCO.
    finishedInstallation.value = true
}
