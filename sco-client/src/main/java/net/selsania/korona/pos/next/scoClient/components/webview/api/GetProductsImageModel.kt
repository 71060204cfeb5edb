/*
 * Serializable payload with a product number; noDefaultImage defaults to false when omitted.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import kotlinx.serialization.Serializable

@Serializable
data class GetProductsImageModel(
    val productNumber: String,
    val noDefaultImage: Boolean = false,
)
