/*
 * Holds a service program's id, state, optional execution status, version, name and execution
 * histories as a serializable value, encoding the UUID through UUIDSerializer.
 */
package net.selsania.korona.update

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.enums.ExecutionStatus
import net.selsania.korona.update.enums.ServiceProgramState
import net.selsania.korona.update.serializer.UUIDSerializer

/**
 * executionStatus is the only nullable field.
 */
@Serializable
data class ServiceProgramInfo(
    @Serializable(with = UUIDSerializer::class)
    val serviceId: UUID,
    val state: ServiceProgramState,
    val executionStatus: ExecutionStatus?,
    val version: String,
    val name: String,
    val executionHistories: List<ExecutionHistory>,
)
