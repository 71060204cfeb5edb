/*
 * Describes one Java runtime release as plain strings that kotlinx.serialization can encode and
 * decode.
 */
package net.selsania.korona.update

import kotlinx.serialization.Serializable

/**
 * Serialized keys are the property names, and only implementorVersion may be null.
 */
@Serializable
data class JreReleaseInfo(
    val implementor: String,
    val implementorVersion: String?,
    val javaVersion: String,
    val javaVersionDate: String,
    val libc: String,
    val modules: String,
    val osArch: String,
    val osName: String,
    val source: String,
)
