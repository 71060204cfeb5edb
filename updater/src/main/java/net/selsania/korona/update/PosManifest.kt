/*
 * Holds build and product metadata from a manifest in one kotlinx.serialization data class whose
 * fields are all nullable strings.
 */
package net.selsania.korona.update

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so the generated serializer treats every key as optional and
 * decodes input that lacks any of them instead of failing.
 */
@Serializable
data class PosManifest(
    val manifestVersion: String? = null,
    val archiverVersion: String? = null,
    val createdBy: String? = null,
    val builtBy: String? = null,
    val buildJdk: String? = null,
    val automaticModuleName: String? = null,
    val buildNumber: String? = null,
    val copyright: String? = null,
    val implementationTitle: String? = null,
    val implementationVendor: String? = null,
    val implementationVersion: String? = null,
    val mainClass: String? = null,
    val multiRelease: String? = null,
    val productTitle: String? = null
)
