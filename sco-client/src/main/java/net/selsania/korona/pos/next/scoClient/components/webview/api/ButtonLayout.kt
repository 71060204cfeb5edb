/*
 * Serializable width and height together with a list of Button entries.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import kotlinx.serialization.Serializable

@Serializable
data class ButtonLayout(
    val width: Int,
    val height: Int,
    val buttons: List<Button>
)
