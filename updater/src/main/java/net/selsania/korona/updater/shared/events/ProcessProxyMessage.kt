/*
 * Routes proxy messages that arrive on a client WebSocket session to a processor registered in the
 * execution context. Both public entry points log the message, check it against the known message
 * types and pass it to processMessage, which finds the processor by the message's runtime class.
 * In blocking mode the caller suspends until processing finishes. Otherwise processing is launched
 * on an IO scope created for that call. A Command with no matching processor gets an error reply
 * on the same session.
 */
package net.selsania.korona.updater.shared.events

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.selsania.korona.update.serviceproxycommunication.proxy.AlterFileCommand
import net.selsania.korona.update.serviceproxycommunication.proxy.BeanShellMacroCommand
import net.selsania.korona.update.serviceproxycommunication.proxy.Command
import net.selsania.korona.update.serviceproxycommunication.proxy.DownloadCommand
import net.selsania.korona.update.serviceproxycommunication.proxy.ModifyJRECommand
import net.selsania.korona.update.serviceproxycommunication.proxy.ModifyServiceProgramCommand
import net.selsania.korona.update.serviceproxycommunication.proxy.ProxyMessage
import net.selsania.korona.update.serviceproxycommunication.proxy.RequestFileList
import net.selsania.korona.update.serviceproxycommunication.proxy.RequestFileUpload
import net.selsania.korona.update.serviceproxycommunication.proxy.RequestPosInfo
import net.selsania.korona.update.serviceproxycommunication.proxy.RequestServiceProgramInfo
import net.selsania.korona.update.serviceproxycommunication.proxy.ServiceProgramInstallInfoResponse
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.AuditLOG
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.sendProgressError

/**
 * Every listed type passes saveForRetry on unchanged except ServiceProgramInstallInfoResponse,
 * which always gets false.
 */
suspend fun DefaultClientWebSocketSession.processProxyMessage(
    message: ProxyMessage, ctx: UpdateServiceExecutionContext, blocking : Boolean, saveForRetry : Boolean
) {
    // A new scope is built on every call and nothing here cancels it, so launched work runs until
    // it ends by itself. It is used only when blocking is false.
    val ioScope = CoroutineScope(Dispatchers.IO)

    LOG.debug("Process Proxy-Message: {}", message)
    AuditLOG.info("Process Proxy-Message: {}", message)

    // Message types not listed here are logged and audited but get no processing and no error
    // reply.
    when (message) {
        is AlterFileCommand -> processMessage(ctx, this, message, blocking, saveForRetry, ioScope)
        is BeanShellMacroCommand -> processMessage(ctx, this, message, blocking, saveForRetry, ioScope)
        is DownloadCommand -> processMessage(ctx, this, message, blocking, saveForRetry, ioScope)
        is ModifyJRECommand -> processMessage(ctx, this, message, blocking, saveForRetry, ioScope)
        is RequestFileList -> processMessage(ctx, this, message, blocking, saveForRetry, ioScope)
        is RequestFileUpload -> processMessage(ctx, this, message, blocking, saveForRetry, ioScope)
        is RequestPosInfo -> processMessage(ctx, this, message, blocking, saveForRetry, ioScope)
        is RequestServiceProgramInfo -> processMessage(ctx, this, message, blocking, saveForRetry, ioScope)
        is ModifyServiceProgramCommand -> processMessage(ctx, this, message, blocking, saveForRetry, ioScope)
        is ServiceProgramInstallInfoResponse -> processMessage(ctx, this, message, blocking, false, ioScope)
    }
}

/**
 * The JVM name must differ because the extension function compiles to a static method whose first
 * parameter is the session, which would give both functions the same signature.
 */
@JvmName("processProxyMessageOn")
suspend fun processProxyMessage(
    ws: DefaultClientWebSocketSession, message: ProxyMessage, ctx: UpdateServiceExecutionContext, blocking: Boolean, saveForRetry: Boolean
) = ws.processProxyMessage(message, ctx, blocking, saveForRetry)

/**
 * A message that is not a Command and has no processor is dropped without any reply.
 */
private suspend fun processMessage(
    ctx: UpdateServiceExecutionContext,
    ws: DefaultClientWebSocketSession,
    message: ProxyMessage,
    blocking: Boolean,
    saveForRetry: Boolean,
    ioScope : CoroutineScope
) {
    // Matching uses the exact runtime class, so a subclass of a registered command type finds no
    // processor. If several processors share a class, the first registered one wins.
    val processor = ctx.proxyMessageProcessors.firstOrNull { it.cmdKClass == message::class }
    if (processor != null) {
        if(blocking)
            // The caller suspends here until the processor finishes, and any exception the
            // processor throws reaches the caller.
            processor.process(message, ctx, ws, saveForRetry)
        else {
            // Runs in a new scope that is not a child of the caller. This call returns before
            // processing ends, and cancelling the caller does not stop it.
            ioScope.launch {
            // Exceptions thrown here go to the launched scope and never reach the caller of
            // processMessage.
            processor.process(message, ctx, ws, saveForRetry)
        } }
    } else if (message is Command) {
        // The error reply goes back over the same session that delivered the message.
        ws.sendProgressError("No message-processor found!", message)
    }
}
