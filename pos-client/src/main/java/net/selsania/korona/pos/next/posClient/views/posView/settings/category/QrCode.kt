/*
 * Holds the QR payload: the address and token serialized as JSON.
 */
package net.selsania.korona.pos.next.posClient.views.posView.settings.category

import kotlinx.serialization.Serializable

@Serializable
internal data class QrCode(
    val ipAddress: String,
    val token: String
)
