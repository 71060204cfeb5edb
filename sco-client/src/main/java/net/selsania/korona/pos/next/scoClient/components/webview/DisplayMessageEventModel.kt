/*
 * Holds a title and text as a kotlinx-serializable data class.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import kotlinx.serialization.Serializable

@Serializable
data class DisplayMessageEventModel(val title: String, val text: String)
