/*
 * Answers a proxy's RequestPosInfo command by building a PosInfo service message from the
 * execution context and the command's id, then sending it back on the same websocket session. Any
 * failure is logged and never rethrown.
 */
package net.selsania.korona.updater.shared.processors

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import kotlin.reflect.KClass
import net.selsania.korona.update.serviceproxycommunication.proxy.RequestPosInfo
import net.selsania.korona.update.serviceproxycommunication.service.PosInfo
import net.selsania.korona.update.serviceproxycommunication.service.ServiceMessage
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.read
import net.selsania.korona.updater.shared.utils.sendServiceMessage

class PosInfoProcessor(
    override val cmdKClass: KClass<RequestPosInfo> = RequestPosInfo::class
) : IProxyMessageProcessor<RequestPosInfo> {

    override suspend fun process(
        cmd: RequestPosInfo,
        ctx: UpdateServiceExecutionContext,
        ws: DefaultClientWebSocketSession,
        saveForRetry: Boolean
    ) {
        try {
            // The read and the send share one try, so a failed read means nothing is sent.
            val posInfo: ServiceMessage = PosInfo.read(ctx, cmd.commandId)
            ws.sendServiceMessage(posInfo)
        } catch (e: Throwable) {
            // Because the catch takes Throwable, an error from either step stays inside process,
            // and no retry is attempted.
            LOG.error("RequestPosInfo: Error!", e)
        }
    }
}
