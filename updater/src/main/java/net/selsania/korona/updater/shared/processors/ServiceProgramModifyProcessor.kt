/*
 * Handles a proxy command that installs, updates, activates, deactivates or removes a service
 * program, and reports the result over the websocket. Install and update only ask the service side
 * for install info, leaving the command in ctx.proxyMessageContextMap under a fresh id. The other
 * actions check that the program row exists, call the service program manager if one is present,
 * then update or delete the row. When retry is requested, the command row is saved first and
 * deleted at the end.
 */
package net.selsania.korona.updater.shared.processors

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.sendSerialized
import java.util.UUID
import kotlin.reflect.KClass
import net.selsania.korona.update.enums.ServiceProgramAction
import net.selsania.korona.update.serviceproxycommunication.proxy.ModifyServiceProgramCommand
import net.selsania.korona.update.serviceproxycommunication.service.RequestServiceProgramInstallInfo
import net.selsania.korona.update.serviceproxycommunication.service.ServiceMessage
import net.selsania.korona.updater.shared.db.entities.CommandTable
import net.selsania.korona.updater.shared.db.entities.ServiceProgramTable
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.sendProgressError
import net.selsania.korona.updater.shared.utils.sendProgressSuccess

class ServiceProgramModifyProcessor(
    override val cmdKClass: KClass<ModifyServiceProgramCommand> = ModifyServiceProgramCommand::class
) : IProxyMessageProcessor<ModifyServiceProgramCommand> {
    override suspend fun process(
        cmd: ModifyServiceProgramCommand,
        ctx: UpdateServiceExecutionContext,
        ws: DefaultClientWebSocketSession,
        saveForRetry: Boolean,
    ) {
        // The success message in finally is sent only when this is true, which needs the when
        // block to finish without returning or throwing.
        var success = false
        if (saveForRetry) {
            // Saving before any work keeps the command in the table if processing stops before the
            // delete at the end.
            CommandTable.toDao(cmd).save()
        }

        try {
            when (cmd.action) {
                ServiceProgramAction.INSTALL, ServiceProgramAction.UPDATE -> {
                    // A random id lets the install-info reply be matched back to this command
                    // through the context map.
                    val ccId = UUID.randomUUID()
                    ctx.proxyMessageContextMap[ccId] = cmd
                    try {
                        ws.sendSerialized<ServiceMessage>(
                            RequestServiceProgramInstallInfo(listOf(cmd.serviceId), ccId)
                        )
                    } catch (e: Throwable) {
                        // The entry is removed when sending fails, so the map holds no command
                        // that no reply will reach. The rethrow goes to the outer catch, which
                        // reports the error.
                        ctx.proxyMessageContextMap.remove(ccId)
                        throw e
                    }
                }

                ServiceProgramAction.ACTIVATE -> {
                    if (ServiceProgramTable.Dao.existsWithId(cmd.serviceId)) {
                        // With no manager present, activation is skipped, but the table still
                        // records ACTIVATE.
                        ctx.serviceProgramManager.value?.activate(cmd.serviceId)
                        ServiceProgramTable.Dao.updateLastActionById(cmd.serviceId, ServiceProgramAction.ACTIVATE)
                    } else {
                        val errMsg = "${cmd.action} failed, service not found!"
                        LOG.warn(errMsg)
                        sendProgressError(ws, errMsg, cmd)
                        // Returning here still runs finally, but success is false, so no success
                        // message is sent. It also skips the delete on the last line, so a saved
                        // command row stays in the table.
                        return
                    }
                }

                ServiceProgramAction.DEACTIVATE -> {
                    if (ServiceProgramTable.Dao.existsWithId(cmd.serviceId)) {
                        ctx.serviceProgramManager.value?.deactivate(cmd.serviceId)
                        ServiceProgramTable.Dao.updateLastActionById(cmd.serviceId, ServiceProgramAction.DEACTIVATE)
                    } else {
                        val errMsg = "${cmd.action} failed, service not found!"
                        LOG.warn(errMsg)
                        sendProgressError(ws, errMsg, cmd)
                        return
                    }
                }

                ServiceProgramAction.REMOVE -> {
                    if (ServiceProgramTable.Dao.existsWithId(cmd.serviceId)) {
                        // The program is deactivated before removal. After its row is deleted,
                        // later actions on this id take the not-found branch.
                        ctx.serviceProgramManager.value?.deactivate(cmd.serviceId)
                        ctx.serviceProgramManager.value?.remove(cmd.serviceId)
                        ServiceProgramTable.Dao.deleteById(cmd.serviceId)
                    } else {
                        val errMsg = "${cmd.action} failed, service not found!"
                        LOG.warn(errMsg)
                        sendProgressError(ws, errMsg, cmd)
                        return
                    }
                }
            }
            LOG.debug("Successfully finished ModifyServiceProgramCommand command: {}!", cmd.commandId)
            success = true
        } catch (e: Throwable) {
            LOG.error("ProgressError: Unknown exception!", e)
            // Every exception, including a failed send, is reported with the same generic message.
            // The method then goes on to delete the command row.
            sendProgressError(ws, "Unknown exception!", cmd)
        } finally {
            if (success) {
                sendProgressSuccess(ws, cmd, "${cmd.action} service program")
            }
        }
        // This runs after success or after a caught exception, but not after a not-found return.
        CommandTable.toDao(cmd).delete()
    }
}
