/*
 * Applies stored settings to shared UI state at startup: the customer display token, the initial
 * view, the language, the theme and the screen size. The store's get callback passes the settings
 * to applyStartupSettings, which sets posUI.init last.
 */
package net.selsania.korona.pos.next.pos

import androidx.compose.runtime.MutableState

import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.store.Settings
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.WebsocketCustomerDisplay
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize

suspend fun loadStartupSettings(
    posStore: PosStore,
    posUI: PosUI,
    setupUI: SetupUI,
    appTheme: MutableState<AppTheme>,
    desktopScreenCurrent: MutableState<DesktopScreenSize>
) {
    posStore.get {
        applyStartupSettings(
            posUI = posUI,
            setupUI = setupUI,
            appTheme = appTheme,
            desktopScreenCurrent = desktopScreenCurrent,
            store = it
        )
    }
}

private fun applyStartupSettings(
    posUI: PosUI,
    setupUI: SetupUI,
    appTheme: MutableState<AppTheme>,
    desktopScreenCurrent: MutableState<DesktopScreenSize>,
    store: Settings?
) {
    // This is assigned even when the store is null, which leaves the token null.
    WebsocketCustomerDisplay.token = store?.customerDisplayServerToken

    // Switches to POS only when the id, address and token are all present; otherwise the current
    // view is left as it is.
    if (store?.posId != null && store.posServerAddress != null && store.posServerToken != null) {
        posUI.currentView.value = CurrentView.POS
    }

    // The setup and POS lyricists get the same tag; a missing language, theme or size keeps its
    // current value.
    store?.languageTag?.let { lang ->
        setupUI.lyricist.languageTag = lang
        posUI.lyricist.languageTag = lang
    }
    store?.theme?.let { theme ->
        appTheme.value = theme
    }
    store?.desktopScreenSize?.let { size ->
        desktopScreenCurrent.value = size
    }
    posUI.init.value = true
}
