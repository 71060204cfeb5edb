/*
 * Holds a serializable receipt info text with an optional image; both fields have defaults, so
 * input that omits them decodes to empty text and no image.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

@Serializable
@SerialName("InfoText")
data class InfoText(
    @JsonSchema.Description(
        "The text of the info text.",
    )
    val text: String = "",
    @JsonSchema.Description(
        "An optional image to display on the info text.",
    )
    val image: Image? = null,
)
