/*
 * Authenticates the POS against its embedded local server once that server reports itself started,
 * using the shared PosConfig token over loopback HTTP. On success, onSuccess receives the host and
 * port, the POS token and the token from the response. Any failed status, missing body or
 * exception resets shared state the same way: it stops the server, marks ServerConfig and
 * PosConfig invalid, returns the view to the ServerConfig setup step and reports a localized
 * error.
 */
package net.selsania.korona.pos.next.pos.views.posView

import io.github.aakira.napier.Napier
import io.ktor.client.plugins.HttpTimeout
import io.ktor.http.isSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.api.client.app.model.AuthRequestSchema
import net.selsania.korona.pos.next.api.client.app.model.AuthResponseFailedSchema
import net.selsania.korona.pos.next.api.client.app.openapi.common.ClientConfig
import net.selsania.korona.pos.next.pos.SetupUI
import net.selsania.korona.pos.next.pos.components.setupSteps.ServerConfig
import net.selsania.korona.pos.next.pos.server
import net.selsania.korona.pos.next.pos.serverStarted
import net.selsania.korona.pos.next.pos.views.StandalonePosView
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.PosConfig
import net.selsania.korona.pos.next.sharedPos.components.setupSteps.SetupStep

internal suspend fun CoroutineScope.setupAuth(
    onSuccess: suspend (serverHostAndPort: String, posToken: String, kitchenBridgeToken: String) -> Unit,
    setupUI: SetupUI,
    setupSteps: List<SetupStep>,
    onError: (String) -> Unit,
    posUI: PosUI,
) {
    // Poll until the local server is up, for at most 60 s: a server that never starts makes the
    // auth request below fail into the catch branch, which reports the error.
    withTimeoutOrNull(60_000) { while (!serverStarted) { delay(100) } }
    // Requests go to the embedded server on loopback and give up after ten seconds each.
    val client = PosNextAppApiClient(
        baseUrl = "http://127.0.0.1:${ServerConfig.serverPort}",
        httpClientConfig = ClientConfig(null) {
            install(HttpTimeout) { requestTimeoutMillis = 10000 }
        }
    )
    // use closes the client on both the success and failure paths.
    client.use {
        try {
            val response = client.auth.postAuth(body = AuthRequestSchema(token = PosConfig.posToken))
            val response200Body = response.response200Body
            // A 2xx status without a parsed 200 body also counts as failure.
            if (!response.httpStatus.isSuccess() || response200Body == null) {
                Napier.e("auth request failed (${response.httpStatus})")
                // runCatching lets the state reset and error report go ahead even if stopping the
                // server throws.
                runCatching { server.stop(100, 100) }
                ServerConfig.isValid = false
                PosConfig.isValid = false
                // setupSteps must contain ServerConfig, since indexOf returns -1 otherwise and the
                // lookup throws.
                setupUI.currentStandalonePosView.value =
                    StandalonePosView.Setup(setupSteps[setupSteps.indexOf(element = ServerConfig)])
                // Without a 400 body cause, the message falls back to COUPLING_FAILED.
                onError(
                    posUI.lyricist.strings.errorMessages
                        .authResponseFailedCause(response.response400Body?.cause ?: AuthResponseFailedSchema.CauseEnum.COUPLING_FAILED)
                )
            } else {
                // The host string has no scheme, unlike the client's baseUrl.
                onSuccess("127.0.0.1:${ServerConfig.serverPort}", PosConfig.posToken, response200Body.token)
            }
        } catch (e: Exception) {
            // Exceptions thrown inside onSuccess also land here and undo the setup.
            Napier.e("auth request failed", throwable = e)
            runCatching { server.stop(100, 100) }
            ServerConfig.isValid = false
            PosConfig.isValid = false
            setupUI.currentStandalonePosView.value =
                StandalonePosView.Setup(setupSteps[setupSteps.indexOf(element = ServerConfig)])
            onError(
                "${posUI.lyricist.strings.error}: ${e.message}"
            )
        }
    }
}
