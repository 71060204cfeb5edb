/*
 * Serializable record pairing a required timestamp with an optional exit code, execution status
 * and message.
 */
package net.selsania.korona.update

import java.time.Instant

import kotlinx.serialization.Serializable

import net.selsania.korona.update.enums.ExecutionStatus
import net.selsania.korona.update.serializer.InstantSerializer

/**
 * kotlinx.serialization has no built-in serializer for java.time.Instant, so time is encoded
 * through InstantSerializer.
 */
@Serializable
data class ExecutionHistory(
    val exitCode: Long?,
    val executionStatus: ExecutionStatus?,
    @Serializable(with = InstantSerializer::class)
    val time: Instant,
    val message: String?
)
