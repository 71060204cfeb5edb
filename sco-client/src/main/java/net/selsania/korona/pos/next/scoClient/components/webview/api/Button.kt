/*
 * Serializable button description: its name, grid position (row, column), width and height, plus
 * an optional color, media and ButtonFunction.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import kotlinx.serialization.Serializable

@Serializable
data class Button(
    val name: String,
    val row: Int,
    val column: Int,
    val width: Int,
    val height: Int,
    val color: String? = null,
    val media: String? = null,
    val function: ButtonFunction? = null
)
