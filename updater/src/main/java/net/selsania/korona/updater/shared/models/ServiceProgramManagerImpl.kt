/*
 * Keeps an in-memory registry of ApplicationExecution objects keyed by service id and writes
 * activation changes to ServiceProgramTable. The companion's initializeFromDB reads every stored
 * row, builds an execution context, registers it and then activates only SERVICE entries, while
 * JOB entries are only logged. Calls must follow add, because activate, deactivate and
 * getExecution on an unregistered id do nothing or return null. shutdown empties the registry, so
 * later lookups return null.
 */
package net.selsania.korona.updater.shared.models

import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.concurrent.thread
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively

import net.selsania.korona.update.enums.ExecutionStatus
import net.selsania.korona.update.enums.ServiceProgramState
import net.selsania.korona.update.enums.ServiceProgramType
import net.selsania.korona.updater.shared.db.entities.ServiceProgramTable
import net.selsania.korona.updater.shared.meta.IServiceProgramManager
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.executionContext

class ServiceProgramManagerImpl(
    basePath: Path
) : IServiceProgramManager {

    /**
     * A concurrent map lets the threads started by activate and outside callers read and change
     * entries without extra locking.
     */
    private val executions = ConcurrentHashMap<UUID, ApplicationExecution>()


    init {

        LOG.info("Initializing ServiceProgramManagerImpl with base-path: {}", basePath.toAbsolutePath().toString())

        if(!Files.exists(basePath)) {
            basePath.toFile().mkdirs()
        }

    }


    /**
     * Returns null when the id was never added or was removed.
     */
    override fun getStatus(serviceId: UUID): ExecutionStatus? = executions[serviceId]?.context?.status


    override fun activate(serviceId: UUID) {

        executions[serviceId]?.let {

            // Restarts are reset before the new thread is started.
            it.context.resetRestarts()

            // Returns at once, so the ACTIVE state below is stored while the execution runs on its
            // own thread.
            thread(name = it.context.serviceName) { it.executeOrReattach() }

            ServiceProgramTable.Dao.updateServiceStateById(
                id = serviceId,
                state = ServiceProgramState.ACTIVE
            )

        }

    }


    override fun deactivate(serviceId: UUID) {

        executions[serviceId]?.let {

            it.interrupt()

            ServiceProgramTable.Dao.updateServiceStateById(
                id = serviceId,
                state = ServiceProgramState.INACTIVE
            )

        }

    }


    override fun add(execution: ApplicationExecution) {
        executions[execution.context.serviceId] = execution
    }


    override fun getExecution(serviceId: UUID) : ApplicationExecution? = executions[serviceId]


    @OptIn(ExperimentalPathApi::class)
    override fun remove(serviceId: UUID) {

        runCatching {

            // The directory must be deleted before the map entry is removed, because its path is
            // found through the registered context. For an unknown id the chain gives null and the
            // success branch still logs.
            executions[serviceId]?.context?.resolveServiceBasePath()?.deleteRecursively()

        } .onFailure { exception ->

            LOG.error("ServiceProgramManager: Failed to remove service-program base directory recursively!", exception)

        } .onSuccess {

            LOG.debug("ServiceProgramManager: Successfully removed service-program base directory recursively!")

        }

        // Runs whether or not the deletion failed.
        executions.remove(serviceId)

    }


    /**
     * Copies the values, so callers get a list that later map changes do not alter.
     */
    override fun list(): List<ApplicationExecution> = executions.values.toList()


    override fun shutdown(stopServicePrograms: Boolean) {

        if(stopServicePrograms) {

            LOG.info("Shutting down all service-programs ...")

            // Iterates a copy, so clearing the map afterwards cannot interfere with the loop.
            list().forEach {
                it.interrupt()
            }

        }

        executions.clear()

    }

    companion object {


        fun initializeFromDB(ctx: UpdateServiceExecutionContext) {

            LOG.debug("Starting the service-program manager ...")

            ServiceProgramTable.Dao.findAll().forEach { svpInstallDao ->

                val serviceProgram = svpInstallDao.toServiceProgramInstallInfo()

                LOG.debug("Adding service-program {} to service-program-manager.", serviceProgram.name)

                serviceProgram.executionContext(ctx).also {

                    // If the manager value is null, both this add and the activate below are
                    // skipped.
                    ctx.serviceProgramManager.value?.add(
                        execution = ApplicationExecution(
                            context = it
                        )
                    )

                }

                when(serviceProgram.type) {

                    ServiceProgramType.SERVICE -> {

                        LOG.debug("Activate service-program {} .", serviceProgram.name)

                        // Works only because the execution was added just above.
                        ctx.serviceProgramManager.value?.activate(serviceId = serviceProgram.serviceId)

                    }

                    ServiceProgramType.JOB -> {

                        LOG.warn("Not Activated, Service-program is type Job! -> {}", serviceProgram.name)

                        LOG.debug("TODO: Implement job scheduling!")

                    }

                }

            }

        }

    }

}
