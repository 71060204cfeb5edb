/*
 * Groups computer system, operating system, processor, memory, disk space, installed JRE and time
 * zone details into one record that kotlinx.serialization can encode.
 */
package net.selsania.korona.update

import kotlinx.serialization.Serializable

@Serializable
data class PosSystemInfo(
    val computerSystem: String,
    val operatingSystem: OperatingSystemInfo,
    val processor: ProcessorInfo,
    val memory: AvailableResources,
    val diskSpace: AvailableResources,
    val installedJREs: InstalledJREs,
    val timeZoneId: String,
)
