package net.selsania.korona.pos.next.sco

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.client.posNextConnect
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize

/**
 * Loads the app's settings from storage
 */
suspend fun loadSettings(
    scoUI: ScoUI,
    scoStore: ScoStore,
    clientWorkingDir: String,
    setupUI: SetupUI,
    appTheme: MutableState<AppTheme>,
    desktopScreenCurrent: MutableState<DesktopScreenSize>,
) {
    scoStore.get {
        // All three values are required. If any is missing, or nothing is stored, the current view
        // is left unchanged.
        if (it?.posId != null && it.posServerAddress != null && it.posServerToken != null) {
            // Go directly to SCO view if ID, address, and token can be found on disk
            scoUI.currentView.value = CurrentView.SCO

            // Connect in the background
            CoroutineScope(Dispatchers.IO).launch {
                // This scope is not tied to any caller, so loadSettings does not wait for the
                // connection and nothing here cancels it.
                posNextConnect(scoUI, scoStore, clientWorkingDir)
            }
        }

        // Set language if language has been saved to storage
        it?.languageTag?.let { tag ->
            setupUI.lyricist.languageTag = tag
            // Both lyricists get the same tag so setup and SCO screens show one language.
            scoUI.lyricist.languageTag = tag
        }

        it?.theme?.let { theme ->
            appTheme.value = theme
        }

        it?.desktopScreenSize?.let { desktopScreenSize ->
            desktopScreenCurrent.value = desktopScreenSize
        }

        it?.usedTemplate?.let { usedTemplate ->
            scoUI.scoTemplateUsed.value = usedTemplate
        }

        // Set on every path, even with no stored settings, and before the background connection
        // finishes.
        scoUI.storeInitialized.value = true
    }
}
