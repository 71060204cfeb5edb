/*
 * Wraps the shared InitView for this client: it shows the client's SettingsDialog, builds the
 * shared screen's InitViewTranslations from the current Lyricist strings, and hands both to the
 * shared InitView along with the server list. Data entered in the shared view (server address, POS
 * serial number, QR code) flows back through the connect callback into ScoStore.connect, together
 * with scoUI and storageDir.
 */
package net.selsania.korona.pos.next.scoClient.views.init

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import cafe.adriel.lyricist.LocalStrings

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.dialog.SettingsDialog
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.sharedPos.views.InitView
import net.selsania.korona.pos.next.sharedPos.views.InitViewTranslations
import net.selsania.korona.pos.next.sharedPos.views.Server

@Composable
fun BoxWithConstraintsScope.InitView(
    scoUI: ScoUI,
    scoStore: ScoStore,
    storageDir: String,
    servers: SnapshotStateList<Server>,
    isDesktop: Boolean,
) {


    // The callback assigns a new SettingsDialog() to scoUI.settingsDialog; remember keyed on scoUI
    // keeps one lambda instance across recompositions, so the dialog does not receive a new
    // callback object on every pass.
    SettingsDialog(
        scoUI,
        scoStore,
        storageDir,
        remember(scoUI) { { scoUI.settingsDialog.value = SettingsDialog() } },
    )


    // Every field is read from LocalStrings.current, so a change in the provided strings
    // recomposes this call and rebuilds the translations.
    val translations = InitViewTranslations(
        authResponseFailedCause = LocalStrings.current.errorMessages.authResponseFailedCause,
        cancel = LocalStrings.current.cancel,
        connect = LocalStrings.current.connect,
        connectionError = LocalStrings.current.errorMessages.connectionError,
        error = LocalStrings.current.error,
        establishingConnection = LocalStrings.current.establishingConnection,
        gettingStarted = LocalStrings.current.gettingStarted,
        noConnection = LocalStrings.current.noConnection,
        noPosServerFound = LocalStrings.current.noPosServerFound,
        ok = LocalStrings.current.ok,
        posSerialNumber = LocalStrings.current.posSerialNumber,
        posSerialNumberNotValid = LocalStrings.current.errorMessages.posSerialNumberNotValid,
        posServerIpAddress = LocalStrings.current.posServerIpAddress,
        scanCode = LocalStrings.current.scanCode,
        clear = LocalStrings.current.clear,
        close = LocalStrings.current.close,
        warning = LocalStrings.current.warning,
        qrCode = LocalStrings.current.qrCode,
        lock = LocalStrings.current.lock,
        server = LocalStrings.current.server,
    )


    // The connect lambda is remembered against all three captured values; if any one changes, a
    // new lambda is built so that connect never uses a stale store, UI or directory.
    InitView(
        translations,
        isDesktop,
        servers,
        remember(scoStore, scoUI, storageDir) {
            { serverAddress, posSerialNumber, qrCode ->
                scoStore.connect(scoUI, storageDir, serverAddress, posSerialNumber, qrCode)
            }
        },
    )
}
