/*
 * Serializable record of a Java runtime package's name and its specification and implementation
 * details.
 */
package net.selsania.korona.update

import kotlinx.serialization.Serializable

/**
 * All six fields are nullable without defaults, so the constructor needs each one, possibly null.
 */
@Serializable
data class JavaRuntimePackage(
    val packageName: String?, val specificationTitle: String?, val specificationVersion: String?,
    val implementationTitle: String?, val implementationVendor: String?, val implementationVersion: String?
)
