/*
 * Shows the shared first-start connection screen for the SCO client, filling in localized texts,
 * the known server list and the desktop flag. When the user submits, it writes the entered server
 * address, POS id and token into the stored settings and then starts the connection. A settings
 * dialog is composed next to the screen.
 */
package net.selsania.korona.pos.next.scoClient.views.init

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import cafe.adriel.lyricist.LocalStrings
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.client.posNextConnect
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
    // Its trailing lambda replaces scoUI.settingsDialog with a new SettingsDialog built with no
    // arguments.
    SettingsDialog(scoUI, scoStore, storageDir) {
        scoUI.settingsDialog.value = SettingsDialog()
    }

    // Reads the strings of the current Lyricist locale; several error texts come from its
    // errorMessages group rather than the top level.
    val t = LocalStrings.current
    val translations = InitViewTranslations(
        authResponseFailedCause =  t.errorMessages.authResponseFailedCause,
        cancel =  t.cancel,
        connect =  t.connect,
        connectionError =  t.errorMessages.connectionError,
        error =  t.error,
        establishingConnection =  t.establishingConnection,
        gettingStarted =  t.gettingStarted,
        noConnection =  t.noConnection,
        noPosServerFound =  t.noPosServerFound,
        ok =  t.ok,
        posSerialNumber =  t.posSerialNumber,
        posSerialNumberNotValid =  t.errorMessages.posSerialNumberNotValid,
        posServerIpAddress =  t.posServerIpAddress,
        scanCode =  t.scanCode,
        clear = t.clear,
        close = t.close,
        warning = t.warning,
        qrCode = t.qrCode,
        lock = t.lock,
        server = t.server,
    )

    // If store.get() returns null, the safe call yields null and null is written back instead of
    // new settings.
    InitView(
        translations,
        isDesktop,
        servers,
    ) { posServerAddress, posId, posServerToken ->
        // Persist the entered connection data, then connect with it
        scoStore.store.set(
            scoStore.store.get()?.copy(
                posServerAddress = posServerAddress,
                posId = posId,
                posServerToken = posServerToken
            )
        )

        // Called only after the store write, so scoStore already holds the new values when it is
        // passed here.
        posNextConnect(scoUI, scoStore, storageDir)
    }
}
