/*
 * Drains pending work on an open websocket session: stored service messages are re-sent oldest
 * first, commands held in EmbeddedDatabase.oldCommands are run blocking and then cleared, and at
 * most one already-buffered server message is received and passed to processProxyMessage.
 */
package net.selsania.korona.updater.shared.events

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.receiveDeserialized
import io.ktor.client.plugins.websocket.sendSerialized
import net.selsania.korona.update.serviceproxycommunication.proxy.ProxyMessage
import net.selsania.korona.updater.shared.db.EmbeddedDatabase
import net.selsania.korona.updater.shared.db.entities.ServiceMessageTable
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG

suspend fun DefaultClientWebSocketSession.processServerCmdEvents(ctx : UpdateServiceExecutionContext) {
    // Sorting by insertion keeps the original send order when messages are replayed.
    val sortedSvcMsgEntities = ServiceMessageTable.Dao.findAll().sortedBy {
        it.insertion
    }

    for (svcMsgEntity in sortedSvcMsgEntities) {
        val msg = svcMsgEntity.toMsg()

        // A failed send is swallowed, so the row stays stored and is tried again on a later call.
        runCatching {
            LOG.debug("Process server-cmd, re-send message: {}" ,msg)

            sendSerialized(msg)
        }.onSuccess {
            // delete from the database once the message has been sent
            svcMsgEntity.delete()
        }
    }

    for (cmd in EmbeddedDatabase.oldCommands) {
        LOG.debug("process unfinished stored commands: {}", cmd)

        processProxyMessage(cmd, ctx, blocking = true, saveForRetry = false)
    }
    EmbeddedDatabase.oldCommands.clear()

    // Returning here avoids suspending in receiveDeserialized when no frame is buffered yet.
    if (incoming.isEmpty) {
        // nothing has been sent from the server meanwhile ...
       return
    }

    val msg = receiveDeserialized<ProxyMessage>()
    LOG.debug("process incoming ProxyMessage: {}", msg)
    processProxyMessage(msg, ctx, blocking = false, saveForRetry = true)
}
