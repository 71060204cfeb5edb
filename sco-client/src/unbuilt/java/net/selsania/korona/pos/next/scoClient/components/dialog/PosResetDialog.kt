/*
 * Resets the self-checkout client from a confirmation dialog. PosResetDialog wraps the shared
 * ResetDialog, passing through confirm and dismiss callbacks and a suspend reset action that
 * delegates to the top-level onReset variable. onReset works on the state shared through ScoUI and
 * ScoStore: it clears the store, resets templates through TemplateServer, stops the websocket
 * coroutine scope, and returns the UI to the INIT view with no transaction.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import io.ktor.http.HttpStatusCode

import kotlinx.coroutines.cancel

import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.utils.TemplateServer
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.shared.components.dialogs.ResetDialog
import net.selsania.korona.pos.next.shared.components.dialogs.ConfirmDialog as SharedConfirmDialog

// Unregisters the device when a client is available, then resets the local state.
// A failed unregister only dismisses the dialog.
var onReset: suspend (
    scoUI: ScoUI,
    scoStore: ScoStore,
    storageDir: String,
    posNextAppApiClient: PosNextAppApiClient?,
    onDismissRequest: () -> Unit
) -> Unit = { scoUI: ScoUI,
              scoStore: ScoStore,
              storageDir: String,
              posNextAppApiClient: PosNextAppApiClient?,
              onDismissRequest: () -> Unit ->

    posNextAppApiClient
        ?.auth
        ?.postUnauth()
        ?.httpStatus
        ?.let { httpStatusCode ->
            when (httpStatusCode) {
                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // leaves all local state untouched.
                HttpStatusCode.OK -> {
                    scoStore.store.reset()

                    TemplateServer.resetTemplates(
                        scoUI,
                        scoStore,
                        storageDir
                    )

                    // Cancel before nulling, so the websocket coroutines are stopped rather than
                    // left running with no remaining reference.
                    scoUI.websocketCoroutineScope.value?.cancel()
                    scoUI.websocketCoroutineScope.value = null

                    scoUI.posNextWebsocket.value = null
                    scoUI.currentView.value = CurrentView.INIT
                    scoUI.transaction.value = null
                }

                else -> onDismissRequest()
            }
        } ?: run {
        // Also reached when auth or httpStatus is null, so a missing status resets locally instead
        // of dismissing.
        scoStore.store.reset()

        TemplateServer.resetTemplates(
            scoUI,
            scoStore,
            storageDir
        )

        scoUI.websocketCoroutineScope.value?.cancel()
        scoUI.websocketCoroutineScope.value = null

        scoUI.posNextWebsocket.value = null
        scoUI.currentView.value = CurrentView.INIT
        scoUI.transaction.value = null
    }
}

/**
 * The remember keys rebuild the dismiss and reset lambdas only when one of their captured
 * arguments changes.
 */
@Composable
fun PosResetDialog(
    confirmDialog: ConfirmDialog,
    posNextAppApiClient: PosNextAppApiClient?,
    scoUI: ScoUI,
    scoStore: ScoStore,
    storageDir: String,
    onConfirmRequest: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    ResetDialog(
        confirmDialog = SharedConfirmDialog(
            confirmDialog.state,
            confirmDialog.title,
            confirmDialog.message
        ),
        onConfirm = { onConfirmRequest() },
        onDismiss = remember(onDismissRequest) { { onDismissRequest() } },
        onReset = remember(scoUI, scoStore, storageDir, posNextAppApiClient, onDismissRequest) {
            // onReset is read when the lambda runs, so reassigning the top-level var takes effect
            // without recomposition.
            suspend {
                onReset(
                    scoUI,
                    scoStore,
                    storageDir,
                    posNextAppApiClient,
                    onDismissRequest
                )
            }
        },
    )
}
