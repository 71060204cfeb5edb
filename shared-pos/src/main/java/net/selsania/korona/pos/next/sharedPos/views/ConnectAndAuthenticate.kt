/*
 * Creates a short-lived API client for the typed server address over plain HTTP. It checks that
 * the entered POS id parses as a UUID and that the address is non-empty, then posts an auth
 * request. On success it passes the address, the id and the returned token to the caller's
 * callback. Every outcome is reported back through the passed MutableState holders: error flags on
 * both fields, an error dialog, and a connection-lost dialog shown while the request runs. use
 * closes the client on every exit, early returns included.
 */
package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.runtime.MutableState

import io.github.aakira.napier.Napier
import io.ktor.client.plugins.HttpTimeout
import io.ktor.http.isSuccess

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.uuid.UUID

import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.model.AuthRequestSchema
import net.selsania.korona.pos.next.api.client.app.model.AuthResponseFailedSchema
import net.selsania.korona.pos.next.api.client.app.openapi.common.ClientConfig

// Validates the entered POS id and server address, then requests an auth token from the POS server.
suspend fun connectAndAuthenticate(
    posServerAddress: MutableState<String>,
    posIdIsError: MutableState<Boolean>,
    posId: MutableState<String>,
    errorDialog: MutableState<ErrorDialog>,
    translations: InitViewTranslations,
    posServerAddressIsError: MutableState<Boolean>,
    connectionLostDialog: MutableState<ConnectionLostDialog>,
    onSuccess: suspend (
        posServerAddress: String,
        posId: String,
        authToken: String,
    ) -> Unit
): Unit = PosNextAppApiClient(
    "http://${posServerAddress.value}",
    ClientConfig {
        // The ten-second limit makes a wrong or unreachable address end in the catch branch below
        // instead of waiting with the connection dialog open.
        install(HttpTimeout) {
            requestTimeoutMillis = 10000
        }
    },
).use { apiClient ->
    val posIdUUID: UUID
    try {
        // Cleared first so that a flag left by an earlier failed attempt does not remain once the
        // id parses.
        posIdIsError.value = false
        // A string that is not a valid UUID makes this throw, and the catch turns that into the
        // field error and dialog.
        posIdUUID = UUID(posId.value)
    } catch (_: Exception) {
        posIdIsError.value = true
        errorDialog.value =
            ErrorDialog(
                state = true,
                title = translations.error,
                message = translations.posSerialNumberNotValid
            )
        // Returning here skips the address check, so posServerAddressIsError keeps whatever value
        // it had before.
        return
    }
    // Only an empty address is flagged here; a non-empty address that cannot be reached is flagged
    // later, in the catch.
    posServerAddressIsError.value = posServerAddress.value.isEmpty()
    if (!posServerAddressIsError.value) {
        // Shown for the length of the request; both the success path and the catch set it back to
        // false.
        connectionLostDialog.value = ConnectionLostDialog(true)
        try {
            val response = apiClient.auth.postAuth(AuthRequestSchema(posIdUUID.toString()))
            connectionLostDialog.value = ConnectionLostDialog(false)
            val responseBody = response.response200Body
            // A 2xx status without a parsed 200 body also counts as failure, so responseBody is
            // non-null after this check.
            if (!response.httpStatus.isSuccess() || responseBody == null) {
                val errorResponseBody = response.response400Body
                Napier.e("auth request failed (${response.httpStatus})")
                // When no 400 body was parsed, for example on a 500 status, the message falls back
                // to the COUPLING_FAILED cause.
                errorDialog.value =
                    ErrorDialog(
                        state = true,
                        title = translations.error,
                        message =
                            translations.authResponseFailedCause(
                                errorResponseBody?.cause
                                    ?: AuthResponseFailedSchema.CauseEnum.COUPLING_FAILED,
                            ),
                    )
                return
            }
            // Hands over the id text as it was entered, not the parsed UUID's string form.
            onSuccess(posServerAddress.value, posId.value, responseBody.token)
        } catch (e: Exception) {
            // Rethrowing cancellation lets a cancelled coroutine stop instead of showing a
            // connection error.
            if (e is CancellationException) throw e
            Napier.e("auth request failed", e)
            connectionLostDialog.value = ConnectionLostDialog(false)
            // Any exception from the try block, including one thrown by onSuccess, marks the
            // address field as wrong.
            posServerAddressIsError.value = true
            errorDialog.value =
                ErrorDialog(
                    state = true,
                    title = translations.connectionError,
                    message = "${translations.error}: ${e.message}",
                )
        }
    }
}
