/*
 * Keeps an update-service websocket connection to the update proxy open, reconnecting forever with
 * a pause chosen from the number of consecutive failures. Each attempt builds a ws or wss address
 * from the current proxy URL, sends PosInfo and one RequestServiceProgramInstallInfo for the
 * installed service programs, then polls processServerCmdEvents once per second until something
 * throws. The context's consecutiveWebSocketFailures counter is shared state: it is reset to zero
 * after the opening messages, raised on failure, and read by start to choose the next delay. A
 * child job may re-send PosInfo once a local bean-shell port accepts connections.
 */
package net.selsania.korona.updater.svlib.service

import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.url
import io.ktor.http.HttpMethod

import java.net.Socket
import java.util.UUID

import kotlin.io.use
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.selsania.korona.update.enums.ServiceProgramAction
import net.selsania.korona.update.enums.UpdateServiceType
import net.selsania.korona.update.serviceproxycommunication.proxy.ModifyServiceProgramCommand
import net.selsania.korona.update.serviceproxycommunication.service.PosInfo
import net.selsania.korona.update.serviceproxycommunication.service.RequestServiceProgramInstallInfo
import net.selsania.korona.updater.shared.client.wsClient
import net.selsania.korona.updater.shared.enums.WaitState
import net.selsania.korona.updater.shared.events.processServerCmdEvents
import net.selsania.korona.updater.shared.meta.IUpdateWsClient
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.UpdateProxyUrlChangedException
import net.selsania.korona.updater.shared.utils.read
import net.selsania.korona.updater.shared.utils.sendServiceMessage
import net.selsania.korona.updater.shared.utils.toJsonPrettyString

class UpdateWsClientImpl : IUpdateWsClient {

    /**
     * Never returns normally; each loop pass is one connection attempt followed by a delay.
     */
    override suspend fun start(ctx: UpdateServiceExecutionContext) {
        LOG.debug("Starting update-service web-socket client with context: {}", ctx)

        while (true) {
            // The outer runCatching also absorbs errors from creating the client, so the loop
            // survives them; use closes the client after every attempt.
            runCatching { wsClient(ctx).use { it.tryToConnectToUpdateProxy(ctx) } }

            // After an UpdateProxyUrlChangedException the counter is left unchanged, so a session
            // that had connected (counter 0) reconnects without waiting.
            getReconnectDelayFrom(ctx.consecutiveWebSocketFailures).also {
                delay(it)
            }
        }
    }

    /**
     * Failures are logged and returned as a Result rather than thrown, so only start decides when
     * to retry.
     */
    private suspend fun HttpClient.tryToConnectToUpdateProxy(ctx: UpdateServiceExecutionContext): Result<Unit> =
        runCatching { webSocket({
            method = HttpMethod.Get
            // For example, an https proxy URL on port 8443 with path /api/auth gives a wss
            // connection on port 8443 with path /api/kuws.
            val updateProxyUrl = ctx.resolveCurrentUpdateProxyUrl()
            // Only the scheme http maps to ws; https and any other scheme map to wss.
            val protocol = if (updateProxyUrl.toURI().scheme == "http") "ws" else "wss"
            // URL.port is -1 when the URL names no port, so null is passed and no explicit port is
            // set.
            val port = if (updateProxyUrl.port == -1) null else updateProxyUrl.port

            // Replace the trailing '/auth' path
            url(protocol, updateProxyUrl.host, port, "${updateProxyUrl.path?.removeSuffix("/auth")}/kuws")

        }) {
            LOG.info("Try to connect to update-proxy websocket at: {}", call.request.url)

            LOG.debug("WS client - send initial pos info to update-proxy/center ...")
            val posInfo = PosInfo.read(ctx)
            LOG.debug("POS/System Info:\n" + posInfo.toJsonPrettyString())
            sendServiceMessage(posInfo)


            LOG.debug("WS client - Sending requests for installed service-programs to get possible updates.")
            // This one ccId ties the install-info request to the commands stored in
            // proxyMessageContextMap.
            val ccId = UUID.randomUUID()
            // A null serviceProgramManager value yields an empty list, and the request is still
            // sent.
            val installCommands = (ctx
                .serviceProgramManager
                .value
                ?.list() ?: listOf())
                .map { it.context.serviceId }
                // remember an update command for the ccId
                .onEach {
                    ctx.proxyMessageContextMap[ccId] = ModifyServiceProgramCommand(
                        UUID.randomUUID(),
                        ccId,
                        it,
                        ServiceProgramAction.UPDATE)
                }

            // send all requests for all installed service-programs
            sendServiceMessage(
                RequestServiceProgramInstallInfo(installCommands, ccId)
            )

            // If we have a bean-shell port, the posName may still be reported as "void",
            // so it is re-sent once the bean-shell is reachable
            if ( (ctx.posBeanShellPort ?: 0) > 0 && listOf(UpdateServiceType.LAUNCHER, UpdateServiceType.SERVICE_PROGRAM)
                .contains(ctx.type) && posInfo.posName.let { it.isNullOrBlank() || it.trim() == "void" }
            ) {
                LOG.warn("Invalid or missing posName in PosInfo detected, launching PosInfo re-sender job!")
                // Launched in the websocket session's scope, so the job ends with the session.
                launch {
                    // Up to 60 one-second probes, about one minute, before giving up.
                    val maxRetries = 60
                    var counter = 0
                    while (counter < maxRetries) {
                        delay(1.seconds)
                        counter++
                        LOG.debug("POS-Bean-shell connection PosInfo re-sender check/retry {} ...", counter)
                        runCatching {
                            // The socket is opened only to check that the port accepts a
                            // connection, and it is closed at once.
                            Socket("localhost", ctx.posBeanShellPort ?: 9000).use {
                                if (! it.isConnected) throw Exception("POS bean-shell is not connected!")
                                it.close()
                            }
                        }.onSuccess {
                            LOG.debug("POS-Bean-shell socket now available, but it still needs some time to avoid 'void' values!")
                            // The extra wait gives the bean-shell time to report a real posName
                            // before PosInfo is read again.
                            delay(5.seconds)
                            LOG.info("POS-Bean-shell now available, re-sending PosInfo now!")
                            sendServiceMessage(PosInfo.read(ctx))
                            // Stops the job after the first successful re-send.
                            return@launch
                        }
                    }
                    LOG.info("POS-Bean-shell connection PosInfo re-sender, giving up!")
                }
            }

            // reset counter on connect/success handshake
            ctx.consecutiveWebSocketFailures = 0

            /** process proxy-command-events/flow until any kind of failure like canceling context occurs */
            while (true) {
                // This loop only ends through an exception, including cancellation, which is then
                // handled by onFailure below.
                processServerCmdEvents(ctx)
                delay(1.seconds)
            }
        } }.onFailure {
            when (it) {
                is UpdateProxyUrlChangedException -> {
                    // A changed proxy URL is not counted as a failure.
                    LOG.info("Context was canceled cause: {}", it.message)
                }
                else -> {
                    // Capping at the sum of all WaitState retries keeps the counter from growing
                    // without bound while still selecting the SLOW delay.
                    ctx.consecutiveWebSocketFailures = minOf(
                        ctx.consecutiveWebSocketFailures.inc(),
                        WaitState.entries.sumOf { state -> state.retries }
                    )
                    getReconnectDelayFrom(ctx.consecutiveWebSocketFailures).also { reconnectDelay ->
                        LOG.debug(
                            "Unexpected WS failure {}, retry in {}! -> {}",
                            ctx.consecutiveWebSocketFailures,
                            reconnectDelay,
                            it.message,
                            it
                        )
                    }
                }
            }
        }

    /**
     * The MEDIUM range ends at MEDIUM.retries as an absolute count, not FAST.retries plus
     * MEDIUM.retries. If FAST.retries were 3 and MEDIUM.retries 10, counts 1 to 3 would wait FAST,
     * 4 to 10 MEDIUM, and 11 or more SLOW.
     */
    private fun getReconnectDelayFrom(failureCount: Int ): Duration =
        when {
            failureCount == 0 -> Duration.ZERO
            (1 .. WaitState.FAST.retries).contains(failureCount) -> WaitState.FAST.duration
            (WaitState.FAST.retries + 1 .. WaitState.MEDIUM.retries).contains(failureCount) -> WaitState.MEDIUM.duration
            else -> WaitState.SLOW.duration
        }
}
