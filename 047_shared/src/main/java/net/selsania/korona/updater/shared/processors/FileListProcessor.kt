package net.selsania.korona.updater.shared.processors

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import kotlin.reflect.KClass
import net.selsania.korona.update.serviceproxycommunication.proxy.RequestFileList
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.sendServiceMessage

class FileListProcessor(override val cmdKClass: KClass<RequestFileList> = RequestFileList::class,) : IProxyMessageProcessor<RequestFileList> {

    override suspend fun process(
        cmd: RequestFileList,
        ctx: UpdateServiceExecutionContext,
        ws: DefaultClientWebSocketSession,
        saveForRetry: Boolean
    ) {

        // Errors are only logged, never rethrown, so the caller sees normal completion.
        try {

            // If building the response fails, nothing is sent back over the socket.
            val fileListResponse = try {
                getFileListResponse(cmd, ctx.appBaseDir)
            } catch (t: Throwable) {
                LOG.error("Failed to Create FileListResponse!", t)
                return
            }

            ws.sendServiceMessage(fileListResponse)

            LOG.debug("RequestFileList Files.walk(${cmd.folder}) command successful!")

        } catch (t: Throwable) {
            LOG.error("Failed Files.walk(${cmd.folder}) for RequestFileList command!", t)
        }
    }
}
