/*
 * Describes one installed Java runtime: its folder, java binary, release and active flag.
 */
package net.selsania.korona.update

import kotlinx.serialization.Serializable

/**
 * The generated serializer also needs a serializer for the JreReleaseInfo property.
 */
@Serializable
data class JreInfo(
    val baseDirectory: String,
    val javaBinaryPath: String,
    val release: JreReleaseInfo,
    val active: Boolean,
)
