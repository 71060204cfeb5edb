/*
 * Serializable key, title and text of a display-message event.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import kotlinx.serialization.Serializable

@Serializable
data class DisplayMessageEventModel(
    val key: String,
    val title: String,
    val text: String
)
