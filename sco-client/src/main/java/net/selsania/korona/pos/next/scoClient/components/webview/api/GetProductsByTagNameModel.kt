/*
 * Serializable payload carrying a tag name with page and page-size values.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import kotlinx.serialization.Serializable

@Serializable
data class GetProductsByTagNameModel(
    val tagName: String,
    val page: Int,
    val pageSize: Int,
)
