/*
 * Contract for a registry of ApplicationExecution entries keyed by service UUID, with activation,
 * nullable status and execution lookups, removal, listing, and shutdown whose stopServicePrograms
 * flag defaults to false.
 */
package net.selsania.korona.updater.shared.meta

import net.selsania.korona.update.enums.ExecutionStatus
import net.selsania.korona.updater.shared.models.ApplicationExecution
import java.util.UUID

interface IServiceProgramManager {
    fun getStatus(serviceId: UUID): ExecutionStatus?
    fun activate(serviceId: UUID)
    fun deactivate(serviceId: UUID)
    fun add(execution: ApplicationExecution)
    fun getExecution(serviceId: UUID): ApplicationExecution?
    fun remove(serviceId: UUID)
    fun list(): List<ApplicationExecution>
    fun shutdown(stopServicePrograms: Boolean = false)
}
