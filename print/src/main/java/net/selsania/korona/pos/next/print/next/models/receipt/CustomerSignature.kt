/*
 * Holds a receipt's customer signature as a serializable record: an image, plus the date and the
 * transcription as strings.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * SerialName fixes the type tag, and every property has a default, so missing fields decode to a
 * blank signature.
 */
@Serializable
@SerialName("CustomerSignature")
data class CustomerSignature(
    @JsonSchema.Description(lines = ["The actual image capture of the signature."])
    val image: Image = Image(),
    @JsonSchema.Description(lines = ["The date, when the signature was queried."])
    val date: String = "",
    @JsonSchema.Description(lines = ["An optional transcription of the signature."])
    val transcription: String = ""
)
