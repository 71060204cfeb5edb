/*
 * Handles a BeanShell macro command. The code of each macro in the command is passed, in list
 * order, to executePosBeanShellMacro. A success or error progress message is then sent back over
 * the WebSocket session.
 */
package net.selsania.korona.updater.shared.processors

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import kotlin.reflect.KClass
import net.selsania.korona.update.serviceproxycommunication.proxy.BeanShellMacroCommand
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.executePosBeanShellMacro
import net.selsania.korona.updater.shared.utils.sendProgressError
import net.selsania.korona.updater.shared.utils.sendProgressSuccess

class BeanShellMacroProcessor(override val cmdKClass: KClass<BeanShellMacroCommand> = BeanShellMacroCommand::class,) :
    IProxyMessageProcessor<BeanShellMacroCommand> {

    override suspend fun process(
        cmd: BeanShellMacroCommand,
        ctx: UpdateServiceExecutionContext,
        ws: DefaultClientWebSocketSession,
        saveForRetry: Boolean
    ) {

        try {
            // When the context has no posBeanShellPort, port 9000 is used. saveForRetry is not
            // consulted, so this command is never stored.
            executePosBeanShellMacro(cmd.macros.map { it.code }, ctx.posBeanShellPort ?: 9000)
            ws.sendProgressSuccess(
                cmd,
                "Executed POS-Macros: ${cmd.macros.map { it.code }.joinToString(",")}",
            )
        } catch (t: Throwable) {
            LOG.error("BeanShellMacroProcessor exception!", t)
            // Any Throwable lands here, including coroutine cancellation. The text sent carries
            // the message of the throwable's cause, not its own message.
            ws.sendProgressError(
                "BeanShellMacroProcessor exception! ${t.cause?.message}",
                cmd
            )
        }
    }
}
