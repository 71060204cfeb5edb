/*
 * Holds a processor's name, logical processor count and maximum frequency as one serializable
 * record.
 */
package net.selsania.korona.update

import kotlinx.serialization.Serializable

@Serializable
data class ProcessorInfo(
    val name: String,
    val logicalProcessorCount: Int,
    val maxFrequency: Long,
)
