/*
 * Checks the POS id and server address held in Compose state, sends an auth request to the POS
 * server and reports the result through the shared state: error flags, an error dialog, and a
 * connection-lost dialog that is shown while the request is in flight. Only a success status with
 * a 200 body hands control to onSuccess, with the address, the raw posId text and the token.
 */
package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.runtime.MutableState
import io.github.aakira.napier.Napier
import io.ktor.client.plugins.HttpTimeout
import io.ktor.http.isSuccess
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.model.AuthRequestSchema
import net.selsania.korona.pos.next.api.client.app.model.AuthResponseFailedSchema
import net.selsania.korona.pos.next.api.client.app.openapi.common.ClientConfig

suspend fun initViewAuthRequest(
    posServerAddress: MutableState<String>,
    posIdIsError: MutableState<Boolean>,
    posId: MutableState<String>,
    errorDialog: MutableState<ErrorDialog>,
    translations: InitViewTranslations,
    posServerAddressIsError: MutableState<Boolean>,
    connectionLostDialog: MutableState<ConnectionLostDialog>,
    onSuccess: suspend (posServerAddress: String, posId: String, jwtToken: String) -> Unit
) {
    // The client is built before any check, so even an empty address yields one. `use` closes it
    // on every return path. Requests give up after 10 seconds and land in the catch below.
    val client =
        PosNextAppApiClient("http://${posServerAddress.value}", ClientConfig {
            install(HttpTimeout) { requestTimeoutMillis = 10000 }
        })
    client.use { client ->
        var posIdUUID: UUID;
        try {
            posIdIsError.value = false
            // Any text the UUID constructor rejects sets the id error flag and opens the error
            // dialog, and the address is then never checked.
            posIdUUID = UUID(posId.value)
        } catch (e: Exception) {
            posIdIsError.value = true
            errorDialog.value = ErrorDialog(state = true,
                title = translations.error,
                message = translations.posSerialNumberNotValid)
            return
        }
        posServerAddressIsError.value = (posServerAddress.value.isEmpty())
        if (posServerAddressIsError.value)
            return;
        // The dialog stays up during the request and is cleared on both the response path and the
        // exception path.
        connectionLostDialog.value = ConnectionLostDialog(state = true)
        try {
            val authResult = client.auth.postAuth(AuthRequestSchema(posIdUUID.toString()))
            connectionLostDialog.value = ConnectionLostDialog(state = false)
            val resultBody = authResult.response200Body
            if (authResult.httpStatus.isSuccess() && (resultBody != null)) {
                onSuccess(posServerAddress.value, posId.value, resultBody.token)
            } else {
                // This branch covers a non-success status and a null 200 body. The cause comes
                // from the 400 body, or falls back to COUPLING_FAILED when that body is absent.
                val failureResult = authResult.response400Body
                Napier.e("auth request failed (${authResult.httpStatus})")
                errorDialog.value = ErrorDialog(state = true,
                    title = translations.error,
                    message = translations.authResponseFailedCause(failureResult?.cause ?: AuthResponseFailedSchema.CauseEnum.COUPLING_FAILED))
            }
        } catch (e: Exception) {
            Napier.e("auth request failed", e)
            connectionLostDialog.value = ConnectionLostDialog(state = false)
            // Any thrown exception, a timeout included, marks the address field as wrong.
            posServerAddressIsError.value = true
            errorDialog.value = ErrorDialog(state = true,
                title = translations.connectionError,
                message = translations.error + ": ${e.message}")
            return
        }
    }
}
