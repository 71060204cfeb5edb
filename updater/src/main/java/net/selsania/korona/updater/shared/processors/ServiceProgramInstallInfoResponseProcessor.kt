/*
 * Handles a proxy's install-info response by looking up the earlier command stored in the shared
 * context map under the response's ccId. For INSTALL or UPDATE actions it first deletes each
 * listed removed service program, then applies every install-info entry through modify. A missing
 * entry or any other action is only logged. Errors are logged rather than rethrown, and the
 * context entry is removed afterwards in every case.
 */
package net.selsania.korona.updater.shared.processors

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import kotlin.reflect.KClass
import net.selsania.korona.update.enums.ServiceProgramAction
import net.selsania.korona.update.serviceproxycommunication.proxy.ModifyServiceProgramCommand
import net.selsania.korona.update.serviceproxycommunication.proxy.ServiceProgramInstallInfoResponse
import net.selsania.korona.updater.shared.db.entities.ServiceProgramTable
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.modify

/**
 * The default lets the processor be built without arguments while still reporting the response
 * type it handles.
 */
class ServiceProgramInstallInfoResponseProcessor(
    override val cmdKClass: KClass<ServiceProgramInstallInfoResponse> = ServiceProgramInstallInfoResponse::class
) : IProxyMessageProcessor<ServiceProgramInstallInfoResponse> {

    override suspend fun process(
        cmd: ServiceProgramInstallInfoResponse,
        ctx: UpdateServiceExecutionContext,
        ws: DefaultClientWebSocketSession,
        saveForRetry: Boolean
    ) {
        try {
            // check for involved service program
            try {
                // The map holds the command sent earlier under this ccId; a missing key yields
                // null, which the null branch below handles.
                val modifyServiceProgramCommand = ctx.proxyMessageContextMap[cmd.ccId]

                // Matching on the action through a safe call folds "no stored command" into the
                // same null branch.
                when (modifyServiceProgramCommand?.action) {
                    null -> {
                        LOG.warn("Failed to find `ModifyServiceProgramCommand` in proxy-message-context!")
                    }
                    // Both actions take the same path, with removals done before modifications, so
                    // a program that is both removed and listed for modification ends up
                    // reinstalled rather than deleted.
                    ServiceProgramAction.INSTALL,
                    ServiceProgramAction.UPDATE -> {
                        // removals
                        if (cmd.removedServicePrograms.isNotEmpty()) {
                            LOG.debug("ServiceProgramInstallInfoResponse removing {} old service programs.", cmd.removedServicePrograms.size)
                            // Unknown ids are only logged. An exception in any iteration aborts
                            // the remaining removals and all modifications.
                            cmd.removedServicePrograms.forEach { serviceId ->
                                if (ServiceProgramTable.Dao.existsWithId(serviceId)) {
                                    // When serviceProgramManager holds null, only the database row
                                    // is deleted. Otherwise the program is deactivated before it
                                    // is removed.
                                    ctx.serviceProgramManager.value?.deactivate(serviceId)
                                    // The manager calls run before the database row is deleted, so
                                    // the in-memory program is dropped while its row still exists.
                                    ctx.serviceProgramManager.value?.remove(serviceId)
                                    ServiceProgramTable.Dao.deleteById(serviceId)
                                } else {
                                    LOG.warn("DELETE failed, serviceId {} not found!", serviceId)
                                }
                            }
                        }
                        // modifications
                        if (cmd.serviceProgramInstallInfo.isNotEmpty()) {
                            LOG.debug("ServiceProgramInstallInfoResponse modifying {} service programs.", cmd.serviceProgramInstallInfo.size)
                            // Every entry receives the same looked-up command.
                            cmd.serviceProgramInstallInfo.forEach { spi ->
                                spi.modify(ws, ctx, modifyServiceProgramCommand)
                            }
                        }
                    }
                    else -> {
                        // The command is non-null here because the null case matched earlier, so
                        // its action can be read directly.
                        LOG.warn("Got illegal ModifyServiceProgramCommand action: {}!", modifyServiceProgramCommand.action)
                    }
                }
            } catch (e: Throwable) {
                // Nothing is rethrown, so the caller sees a normal return even when processing
                // failed part-way.
                LOG.error("${this::class.simpleName}: Unknown Error!", e)
            }
        } finally {
            // Runs on every outcome, including a missing entry or a failure, so each ccId's
            // context entry is consumed exactly once.
            ctx.proxyMessageContextMap.remove(cmd.ccId)
        }
    }
}
