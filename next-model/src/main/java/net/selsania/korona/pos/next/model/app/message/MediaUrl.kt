/*
 * Media variant that holds a raw URL string, tagged MediaUrl when serialized.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MediaUrl")
data class MediaUrl(val url: String) : Media
