/*
 * Serializable snapshot of a base directory, the installed JreInfo list and the current runtime
 * package.
 */
package net.selsania.korona.update

import kotlinx.serialization.Serializable

@Serializable
data class InstalledJREs(
    val baseDirectory: String,
    val installed: List<JreInfo>,
    val currentJRE: JavaRuntimePackage
)
