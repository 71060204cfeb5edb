/*
 * Handles a confirmed reset by wrapping the shared reset dialog with a callback that runs the
 * reset lambda. The lambda first tries to sign out through the app API. Only when that succeeds,
 * or when there is no client, does it wipe the store, stop the websocket scope and return to the
 * initial view.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import io.ktor.http.HttpStatusCode

import kotlinx.coroutines.cancel

import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.posClient.views.CurrentView
import net.selsania.korona.pos.next.shared.components.dialogs.ResetDialog

/**
 * Because this is a var, the reset behaviour can be swapped, and the remembered callback reads it
 * each time it runs.
 */
var onReset: suspend (
    posUI: PosUI,
    posStore: PosStore,
    posNextAppApiClient: PosNextAppApiClient?,
    onDismissRequest: () -> Unit
) -> (Unit) = { posUI: PosUI, posStore: PosStore, posNextAppApiClient: PosNextAppApiClient?, onDismissRequest: () -> Unit ->
    val authResp = posNextAppApiClient?.auth?.postUnauth()
    if (authResp == null || authResp.httpStatus == HttpStatusCode.OK) {
        posStore.store.reset()
        // The scope is cancelled before being nulled, so no old-session coroutine keeps running.
        posUI.websocketCoroutineScope.value?.cancel()
        posUI.websocketCoroutineScope.value = null
        posUI.currentView.value = CurrentView.INIT
        posUI.transaction.value = null
    } else {
        // When sign-out fails, all state is kept and the dialog only closes.
        onDismissRequest()
    }

    Unit
}

@Composable
fun PosResetDialog(
    confirmDialog: ConfirmDialog,
    posNextAppApiClient: PosNextAppApiClient?,
    posStore: PosStore,
    posUI: PosUI,
    onConfirmRequest: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // Each recomposition copies the local dialog into a new shared one.
    ResetDialog(
        confirmDialog = net.selsania.korona.pos.next.shared.components.dialogs.ConfirmDialog(
            mutableStateOf(confirmDialog.state),
            confirmDialog.title,
            confirmDialog.message
        ),
        onConfirmRequest = { onConfirmRequest() },
        onDismissRequest = remember(onDismissRequest) { { onDismissRequest() } },
        onReset = remember(posUI, posStore, posNextAppApiClient, onDismissRequest) {
            {
                onReset.invoke(
                    posUI,
                    posStore,
                    posNextAppApiClient,
                    onDismissRequest
                )
            }
        }
    )
}
