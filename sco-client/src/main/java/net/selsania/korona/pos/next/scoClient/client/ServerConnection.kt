/*
 * Connects the self-checkout client to the POS server using the address and token stored in
 * ScoStore. It replaces any earlier websocket and its coroutine scope, then wires the websocket's
 * lifecycle callbacks into ScoUI state: dialogs, current view and transaction. Incoming messages
 * are passed to handlePosServerMessage. After connect it builds an authenticated REST client and
 * sets the image request token from the same settings. sendJson turns a raw JSON string into a
 * ClientSendable before sending it.
 */
package net.selsania.korona.pos.next.scoClient.client

import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.bearerAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.model.PosConfigurationSchema
import net.selsania.korona.pos.next.api.client.app.openapi.common.ClientConfig
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.dialog.ConnectionLostDialog
import net.selsania.korona.pos.next.scoClient.components.dialog.ErrorDialog
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.shared.utils.PosNextImageRequest
import net.selsania.korona.pos.next.sharedPos.websocket.PosNextWebsocket
import net.selsania.korona.pos.next.sharedPos.websocket.posNextWebsocketJson

/**
 * Stored settings must exist with a non-null address and token, otherwise the !! operators below
 * throw a NullPointerException before anything connects.
 */
suspend fun posNextConnect(scoUI: ScoUI, scoStore: ScoStore, storageDir: String) {
    val posServerSettings = scoStore.store.get()

    // Cancels the scope handed back by the previous connect through onSuspendCoroutineScope, so
    // the old connection's coroutines stop before the new socket takes over.
    scoUI.websocketCoroutineScope.value?.cancel()
    scoUI.websocketCoroutineScope.value = null

    scoUI.posNextWebsocket.value =
        PosNextWebsocket(
            posServerSettings?.posServerAddress!!,
            posServerSettings.posServerToken!!
        )

    // The callbacks only write ScoUI state or launch IO coroutines; connection state reaches the
    // UI solely through these values.
    scoUI.posNextWebsocket.value!!.connect(
        isClientPrint = scoUI.isClientPrint,
        onSuspendCoroutineScope = { scoUI.websocketCoroutineScope.value = it },
        onConnectionLost = {
            if (!scoUI.connectionLostDialog.value.state) {
                // The dialog is replaced only when it is not already showing, and
                // initialConnection is carried over, so repeated losses keep the first flag.
                scoUI.connectionLostDialog.value = ConnectionLostDialog(
                    state = true,
                    initialConnection = scoUI.connectionLostDialog.value.initialConnection
                )
            }
        },
        onConnectionWon = {
            // Close connection failed dialog
            scoUI.connectionLostDialog.value = ConnectionLostDialog(
                initialConnection = false
            )

            // ASYNC
            // ------
            CoroutineScope(Dispatchers.IO).launch {
                // Update server configuration
                // ---------------------------
                scoUI.posNextAppApiClient.value?.configuration?.postConfigurationPos(
                    PosConfigurationSchema(
                        cashierRequired = false
                    )
                )
            }

            // Change view
            if (scoUI.currentView.value == CurrentView.INIT) {
                // The view switches only from INIT, so reconnecting while another view is open
                // leaves that view as it was.
                scoUI.currentView.value = CurrentView.SCO
            }
        },
        onConfigurationError = {
            scoUI.connectionLostDialog.value = ConnectionLostDialog(
                state = true,
                initialConnection = false,
                couplingPending = true
            )
        },
        onPosUserDeleted = {
            // Remove server settings
            CoroutineScope(Dispatchers.IO).launch { scoStore.store.reset() }

            // Move to default view
            scoUI.currentView.value = CurrentView.INIT

            // Show error
            scoUI.errorDialog.value = ErrorDialog(
                state = true,
                title = scoUI.lyricist.strings.error,
                message = scoUI.lyricist.strings.errorMessages.posNoLongerConfigured
            )

            // Close dialog
            scoUI.connectionLostDialog.value = ConnectionLostDialog(
                initialConnection = scoUI.connectionLostDialog.value.initialConnection
            )
            scoUI.transaction.value = null
        },
        onMessage = { message ->
            message.handlePosServerMessage(scoUI, scoStore, storageDir)
        }
    )

    // Setup POS api client
    scoUI.posNextBaseUrl.value = "http://${posServerSettings.posServerAddress}"
    scoUI.posNextAppApiClient.value = PosNextAppApiClient(
        baseUrl = scoUI.posNextBaseUrl.value
            ?: throw IllegalStateException("KORONA.pos-next base url missing"),
        httpClientConfig = ClientConfig(null) {
            install(HttpTimeout) {
                // 1000 * 60 gives a 60,000 ms socket timeout for REST calls.
                socketTimeoutMillis = (1000 * 60).toLong()
            }

            defaultRequest {
                // Every REST request made through this client carries the stored token as a bearer
                // header.
                bearerAuth(posServerSettings.posServerToken)
            }
        }
    )

    // Token for authenticated image requests
    PosNextImageRequest.token = posServerSettings.posServerToken
}

fun PosNextWebsocket.sendJson(json: String, afterSend: () -> Unit = {}) {
    // The string must deserialize as a ClientSendable with posNextWebsocketJson; malformed JSON
    // throws during decoding, so nothing is sent and afterSend is not called.
    this.send(posNextWebsocketJson.decodeFromString(ClientSendable.serializer(), json), afterSend)
}
