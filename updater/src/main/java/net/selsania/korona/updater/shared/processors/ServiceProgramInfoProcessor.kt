/*
 * Answers a request for service program information arriving over the WebSocket. It can first
 * store the command in the command table, then builds one entry per stored service program row,
 * adding live status, recent history and host/port from the service program manager. The reply is
 * sent back on the same session, and then the stored command row is deleted. Failures in building
 * or sending are logged without stopping that deletion, while failures in saving or deleting are
 * logged by the outer handler.
 */
package net.selsania.korona.updater.shared.processors

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import kotlin.reflect.KClass
import net.selsania.korona.update.ServiceProgramInfo
import net.selsania.korona.update.serviceproxycommunication.proxy.RequestServiceProgramInfo
import net.selsania.korona.update.serviceproxycommunication.proxy.ServiceProgramInstallInfo
import net.selsania.korona.update.serviceproxycommunication.service.ServiceProgramInfoResponse
import net.selsania.korona.updater.shared.db.entities.CommandTable
import net.selsania.korona.updater.shared.db.entities.ServiceProgramTable
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.sendServiceMessage

public class ServiceProgramInfoProcessor(override val cmdKClass: KClass<RequestServiceProgramInfo> = RequestServiceProgramInfo::class) :
    IProxyMessageProcessor<RequestServiceProgramInfo> {
    override suspend fun process(
        cmd: RequestServiceProgramInfo,
        ctx: UpdateServiceExecutionContext,
        ws: DefaultClientWebSocketSession,
        saveForRetry: Boolean
    ) {
        // Exceptions from saving or deleting the command row are caught here and only logged, so
        // process never throws.
        runCatching {
            if (saveForRetry) {
                // The row written here is removed by the delete after the reply is sent.
                CommandTable.toDao(cmd).save()
            }

            // Because this inner block swallows its own errors, a failed build or send still
            // reaches the delete below.
            runCatching {
                val serviceStatusList =
                    ServiceProgramTable.Dao.findAll().map { dao ->
                        val serviceProgram: ServiceProgramInstallInfo = dao.toServiceProgramInstallInfo()

                        // If the manager is null or has no execution for this serviceId, the
                        // context is null, and the status, host and port become null.
                        val serviceContext =
                            ctx.serviceProgramManager.value?.getExecution(serviceProgram.serviceId)?.context
                        val status = serviceContext?.status

                        LOG.debug("ServiceProgram: {} serviceId: {} status: {}", serviceProgram.name, serviceProgram.serviceId, status)

                        LOG.debug("{}", serviceProgram)

                        // History keeps at most the last 10 entries: 25 recorded entries yield
                        // entries 16 to 25, and a missing context gives an empty list.
                        ServiceProgramInfo(
                            serviceId = serviceProgram.serviceId,
                            state = dao.serviceState,
                            executionStatus = status,
                            version = serviceProgram.version,
                            name = serviceProgram.name,
                            executionHistories = ctx.serviceProgramManager.value?.getExecution(serviceProgram.serviceId)?.context?.history?.takeLast(10)
                                ?: emptyList(),
                            serviceHost = serviceContext?.serviceHostOrNull,
                            servicePort = serviceContext?.servicePortOrNull
                        )
                    }

                // The reply carries the request's commandId and ccId.
                ServiceProgramInfoResponse(
                    commandId = cmd.commandId,
                    ccId = cmd.ccId,
                    serviceInfo = serviceStatusList
                ).also {
                    LOG.debug("sendServiceMessage: {}", it)
                    ws.sendServiceMessage(it)
                }
            }.onFailure {
                LOG.error("RequestServiceProgramExecutionStatus: Unknown Error!", it)
            }

            //Command processing finished
            CommandTable.toDao(cmd).delete()
        }.onFailure {
            LOG.error("RequestServiceProgramInfo: Error!", it)
        }
    }
}
