/*
 * Serializable record pairing a program name with an optional execution status, which defaults to
 * null.
 */
package net.selsania.korona.updater.shared.server

import kotlinx.serialization.Serializable
import net.selsania.korona.update.enums.ExecutionStatus

@Serializable
data class ServiceProgram(
    val name: String,
    val status: ExecutionStatus? = null,
)
