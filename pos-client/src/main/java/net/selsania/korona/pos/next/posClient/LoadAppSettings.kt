/*
 * Copies the settings read from PosStore into the UI and theme state, then marks the UI as
 * initialized. Each optional setting overwrites its target only when present, so a null settings
 * object changes nothing but the display token.
 */
package net.selsania.korona.pos.next.posClient

import androidx.compose.runtime.MutableState

import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.WebsocketCustomerDisplay
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize

internal suspend fun loadAppSettings(
    posStore: PosStore,
    posUI: PosUI,
    appTheme: MutableState<AppTheme>,
    desktopScreenCurrentDelegate: MutableState<DesktopScreenSize>
) {
    posStore.get {
        // Assigned unconditionally, so a missing settings object or token clears any earlier
        // token.
        WebsocketCustomerDisplay.token = it?.customerDisplayServerToken

        // load server
        if (it?.posId != null && it.posServerAddress != null && it.posServerToken != null) {
            // Jumps straight to the POS view only when the id, address and token are all present.
            posUI.currentView.value = CurrentView.POS
        }

        // load locale
        it?.languageTag?.let {
            posUI.lyricist.languageTag = it
        }

        // load theme
        it?.theme?.let {
            appTheme.value = it
        }

        // load desktopScreenSize
        it?.desktopScreenSize?.let {
            desktopScreenCurrentDelegate.value = it
        }

        // Set after the other values, so anything reading init as true finds them already applied.
        posUI.init.value = true
    }
}
