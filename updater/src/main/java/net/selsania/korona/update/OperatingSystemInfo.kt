/*
 * Carries operating system details as a serializable value in which only the version string is
 * never null.
 */
package net.selsania.korona.update

import kotlinx.serialization.Serializable
import net.selsania.korona.update.enums.Architecture
import net.selsania.korona.update.enums.OperatingSystem
import net.selsania.korona.update.enums.OperatingSystemBitness

/**
 * Decoded input may omit architecture and extraInfo, which then default to null, while type and
 * bitness have no default.
 */
@Serializable
data class OperatingSystemInfo(
    val type: OperatingSystem?,
    val bitness: OperatingSystemBitness?,
    val versionString: String,
    val architecture: Architecture? = null,
    val extraInfo: ExtraInfo? = null
)
