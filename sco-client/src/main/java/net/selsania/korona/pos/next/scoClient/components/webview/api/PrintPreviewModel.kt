/*
 * Serializable model with one nullable string field, base64Data.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import kotlinx.serialization.Serializable

@Serializable
data class PrintPreviewModel(
    val base64Data: String?
)
