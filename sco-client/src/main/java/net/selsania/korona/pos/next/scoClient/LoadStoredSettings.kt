/*
 * Applies stored settings from scoStore to the UI state: starts a background POS connection when
 * connection data is complete, copies language, theme, screen size and template into their
 * holders, then marks the store initialized.
 */
package net.selsania.korona.pos.next.scoClient

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.scoClient.client.posNextConnect
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.shared.theme.AppTheme
import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize

internal suspend fun loadStoredSettings(
    scoStore: ScoStore,
    scoUI: ScoUI,
    storageDir: String,
    appTheme: MutableState<AppTheme>,
    desktopScreenCurrent: MutableState<DesktopScreenSize>
) {
    scoStore.get { settings ->
        // Connect to the POS server only when the full connection data is stored
        if (
            settings?.posId != null &&
            settings.posServerAddress != null &&
            settings.posServerToken != null
        ) {
            // Runs on the IO dispatcher in its own scope, so connecting does not hold up applying
            // the remaining settings.
            CoroutineScope(Dispatchers.IO).launch {
                posNextConnect(scoUI, scoStore, storageDir)
            }
        }
        // Null settings or null fields leave the current values as they are.
        settings?.languageTag?.also { languageTag ->
            scoUI.lyricist.languageTag = languageTag
        }
        settings?.theme?.also { theme ->
            appTheme.value = theme
        }
        settings?.desktopScreenSize?.also { screenSize ->
            desktopScreenCurrent.value = screenSize
        }
        settings?.usedTemplate?.also {
            scoUI.scoTemplateUsed.value = it
        }
        // Set even when settings are null or every field is empty.
        scoUI.storeInitialized.value = true
    }
}
