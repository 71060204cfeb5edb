/*
 * Serializable pair of a type string and a param string.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import kotlinx.serialization.Serializable

@Serializable
data class ButtonFunction(
    val type: String,
    val param: String
)
