/*
 * Media variant that refers to an image by Identifier, tagged MediaImage.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MediaImage")
data class MediaImage(val image: Identifier) : Media
