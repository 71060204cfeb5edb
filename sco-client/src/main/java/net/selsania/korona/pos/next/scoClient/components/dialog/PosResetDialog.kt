/*
 * Wraps the shared reset dialog so that confirming a reset runs onReset. onReset logs out on the
 * server, then clears local data and the websocket and returns to the initial view. Because
 * onReset is a var, each callback reads whichever function it holds at call time, so it can be
 * replaced.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.utils.TemplateServer
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.shared.components.dialogs.ResetDialog
import net.selsania.korona.pos.next.shared.components.dialogs.ConfirmDialog as SharedConfirmDialog

typealias onResetType =
        suspend (ScoUI, ScoStore, String, PosNextAppApiClient?, () -> Unit) -> Unit

// Logs out at the server if a client is given, then clears the local store, templates and connection state.
var onReset: onResetType = onReset@{ scoUI, scoStore, storageDir, posNextAppApiClient, onDismissRequest ->
    if (posNextAppApiClient != null) {
        val requestResult = posNextAppApiClient.auth.postUnauth()
        // Any non-OK status, such as 401, only closes the dialog and leaves store, templates and
        // connection untouched.
        if (requestResult.httpStatus != HttpStatusCode.OK) {
            onDismissRequest()
            return@onReset
        }
    }

    scoStore.store.reset()
    TemplateServer.resetTemplates(scoUI, scoStore, storageDir)
    // The scope is cancelled before its reference is dropped; setting it to null alone would leave
    // its coroutines running.
    scoUI.websocketCoroutineScope.value?.cancel()
    scoUI.websocketCoroutineScope.value = null
    scoUI.posNextWebsocket.value = null
    scoUI.currentView.value = CurrentView.INIT
    scoUI.transaction.value = null
}

@Composable
fun PosResetDialog(
    confirmDialog: ConfirmDialog,
    posNextAppApiClient: PosNextAppApiClient?,
    scoUI: ScoUI,
    scoStore: ScoStore,
    storageDir: String,
    onConfirmRequest: () -> Unit,
    onDismissRequest: () -> Unit
) {
    // The local ConfirmDialog is copied into the shared type, and remember keeps each callback
    // until one of its keys changes.
    ResetDialog(
        confirmDialog = SharedConfirmDialog(confirmDialog.state, confirmDialog.title, confirmDialog.message),
        onConfirmRequest = { onConfirmRequest() },
        onDismissRequest = remember(onDismissRequest) { { onDismissRequest() } },
        onReset = remember(
            scoUI,
            scoStore,
            storageDir,
            posNextAppApiClient,
            onDismissRequest
        ) { { onReset(scoUI, scoStore, storageDir, posNextAppApiClient, onDismissRequest) } }
    )
}
