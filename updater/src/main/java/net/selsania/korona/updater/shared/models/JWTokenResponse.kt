/*
 * Serializable wrapper holding the single token string of a response.
 */
package net.selsania.korona.updater.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class JWTokenResponse(
    val token: String
)
