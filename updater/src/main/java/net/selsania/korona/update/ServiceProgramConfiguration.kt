/*
 * Serializable file name paired with a string-to-string content map.
 */
package net.selsania.korona.update

import kotlinx.serialization.Serializable

@Serializable
data class ServiceProgramConfiguration(
    val fileName: String,
    val content: Map<String, String>
)
