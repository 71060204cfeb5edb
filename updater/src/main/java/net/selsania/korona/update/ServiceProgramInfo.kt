/*
 * Holds a serializable record of one service program: its id, state, optional execution status,
 * version, name, run history and optional host and port.
 */
package net.selsania.korona.update

import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.update.enums.ExecutionStatus
import net.selsania.korona.update.enums.ServiceProgramState
import net.selsania.korona.update.serializer.UUIDSerializer

/**
 * The UUID id is encoded through UUIDSerializer, and host and port fall back to null when absent
 * from the input.
 */
@Serializable
data class ServiceProgramInfo(
    @Serializable(with = UUIDSerializer::class) val serviceId: UUID,
    val state: ServiceProgramState,
    val executionStatus: ExecutionStatus?,
    val version: String,
    val name: String,

    val executionHistories: List<ExecutionHistory>,

    val serviceHost: String? = null,
    val servicePort: Int? = null,
)
