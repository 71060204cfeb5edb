/*
 * Keeps an in-memory registry of ApplicationExecution objects keyed by service id and drives their
 * lifecycle. Activate runs an execution on its own thread and marks the service ACTIVE in
 * ServiceProgramTable, while deactivate interrupts it and marks it INACTIVE. The first activation
 * also starts one shared service-redirect server on localhost, which is created lazily and started
 * on an IO coroutine. initializeFromDB fills the registry from all stored service programs and
 * activates only SERVICE types. shutdown can interrupt every execution; it always clears the
 * registry and stops the redirect server if one was created.
 */
package net.selsania.korona.updater.shared.manager

import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively
import kotlin.io.path.exists
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selsania.korona.update.enums.ExecutionStatus
import net.selsania.korona.update.enums.ServiceProgramState
import net.selsania.korona.update.enums.ServiceProgramType
import net.selsania.korona.updater.shared.db.entities.ServiceProgramTable
import net.selsania.korona.updater.shared.meta.IServiceProgramManager
import net.selsania.korona.updater.shared.models.ApplicationExecution
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.server.serviceRedirectServer
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.executionContext

/**
 * basePath is only logged and created during construction; it is not stored.
 */
class ServiceProgramManagerImpl(basePath: Path) : IServiceProgramManager {

    /**
     * A lookup for an unknown id returns null, so getStatus returns null and activate and
     * deactivate do nothing.
     */
    private val executions = ConcurrentHashMap<UUID, ApplicationExecution>()

    /**
     * compareAndSet lets only the first activation schedule the redirect-server start, even if
     * several threads activate at once.
     */
    private val serviceRedirectStartRequested = AtomicBoolean(false)

    /**
     * The server is built on the first access to value. A null value skips both start and stop.
     */
    private val serviceRedirectServer: Lazy<EmbeddedServer<CIOApplicationEngine, CIOApplicationEngine.Configuration>?> =
        lazy {
            // Integer.getInteger falls back to 12000 when the property is unset or is not a valid
            // integer.
            serviceRedirectServer(
                this,
                "localhost",
                // the system property updater.serviceRedirectPort replaces the port
                Integer.getInteger("updater.serviceRedirectPort", 12000)
            )
        }

    init {
        LOG.info("Initializing ServiceProgramManagerImpl with base-path: {}", basePath.toAbsolutePath().toString())

        // Create base directory
        if (!basePath.exists())
            basePath.toFile().mkdirs()
    }

    override fun getStatus(serviceId: UUID): ExecutionStatus? {
        return executions[serviceId]?.context?.status
    }

    override fun activate(serviceId: UUID) {
        executions[serviceId]?.let { execution ->

            // reset restart counter
            execution.context.resetRestarts()

            // launch in thread
            thread(
                name = execution.context.serviceName,
                isDaemon = false
            ) {
                // The thread is non-daemon, so a running service keeps the JVM alive. The database
                // update below does not wait for it.
                execution.executeOrReattach()
            }

            ServiceProgramTable.Dao.updateServiceStateById(serviceId, ServiceProgramState.ACTIVE)

            // start service-redirect server if not already started
            if (serviceRedirectStartRequested.compareAndSet(false, true)) {
                // Starting with wait = false on an IO coroutine keeps activate from blocking. A
                // failure is only logged, and the flag stays true, so later activations do not
                // retry the start.
                CoroutineScope(Dispatchers.IO).launch {
                    LOG.info("ServiceProgramManager: Starting service-redirect server ...")
                    try {
                        serviceRedirectServer.value?.start(wait = false)
                    } catch (e: Throwable) {
                        LOG.error("ServiceProgramManager: Failed to start service-redirect server!", e)
                    }
                }
            }
        }
    }

    override fun deactivate(serviceId: UUID) {
        executions[serviceId]?.let { ae ->
            ae.interrupt()
            ServiceProgramTable.Dao.updateServiceStateById(serviceId, ServiceProgramState.INACTIVE)
        }
    }

    override fun add(execution: ApplicationExecution) {
        // This replaces any execution already registered under the same service id without
        // interrupting it.
        executions[execution.context.serviceId] = execution
    }

    override fun getExecution(serviceId: UUID): ApplicationExecution? {
        return executions[serviceId]
    }

    fun findExecutionByServiceName(name: String): ApplicationExecution? {
        // The scan is linear. If several executions share a name, the first one in map iteration
        // order is returned.
        return executions.values.find { it.context.serviceName == name }
    }

    @OptIn(ExperimentalPathApi::class)
    override fun remove(serviceId: UUID) {
        // The delete is wrapped so that an I/O failure is only logged and the entry is still
        // removed below. For an unknown id nothing is deleted and the result counts as success.
        val result = runCatching {
            executions[serviceId]?.context?.let {
                it.resolveServiceBasePath().deleteRecursively()
            }
        }
        result.exceptionOrNull()?.let {
            LOG.error("ServiceProgramManager: Failed to remove service-program base directory recursively!", it)
        }
        if (result.isSuccess)
            LOG.debug("ServiceProgramManager: Successfully removed service-program base directory recursively!")

        executions.remove(serviceId)
    }

    override fun list(): List<ApplicationExecution> {
        // list returns a copy, so callers can iterate it while the map changes.
        return executions.values.toList()
    }

    override fun shutdown(stopServicePrograms: Boolean) {
        // shutdown all service-programs
        if (stopServicePrograms) {
            LOG.info("Shutting down all service-programs ...")
            // The executions are only interrupted. shutdown does not wait for them or update their
            // database state.
            list().onEach { execution ->
                execution.interrupt()
            }
        }

        // cleanup
        executions.clear()

        // War der Service-Redirect-Server aktiv, wird er nun beendet.
        if (serviceRedirectServer.isInitialized()) {
            LOG.info("Shutting down service-redirect server ...")
            // These are Ktor's grace period and timeout in milliseconds: 1000 and 1500.
            serviceRedirectServer.value?.stop(1_000L, 1_500L)
            LOG.info("Service-redirect server stopped.")
        }
    }

    companion object {

        /**
         * Each stored row becomes an execution context and is registered. SERVICE rows are
         * activated at once, and each starts its own thread.
         */
        fun initializeFromDB(ctx: UpdateServiceExecutionContext) {
            LOG.debug("Starting the service-program manager ...")
            ServiceProgramTable.Dao.findAll().onEach { dao ->
                val serviceProgram = dao.toServiceProgramInstallInfo()

                LOG.debug("Adding service-program {} to service-program-manager.", serviceProgram.name)

                val svpExecContext = serviceProgram.executionContext(ctx)
                ctx.serviceProgramManager.value.add(ApplicationExecution(svpExecContext))

                when (serviceProgram.type) {
                    ServiceProgramType.JOB -> {
                        // JOB entries stay registered and appear in list, but they are never
                        // started here.
                        LOG.warn("Not Activated, Service-program is type Job! -> {}", serviceProgram.name)
                        LOG.debug("TODO: Implement job scheduling!")
                    }

                    ServiceProgramType.SERVICE -> {
                        LOG.debug("Activate service-program {} .", serviceProgram.name)
                        ctx.serviceProgramManager.value.activate(serviceProgram.serviceId)
                    }
                }
            }
        }
    }
}
