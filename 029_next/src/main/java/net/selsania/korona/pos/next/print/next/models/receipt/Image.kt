package net.selsania.korona.pos.next.print.next.models.receipt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * Not a data class: Images with equal content still compare unequal, and so do InfoTexts holding
 * them.
 */
@Serializable
@SerialName("Image")
class Image(
    @JsonSchema.Description(
        "The base64 image content.",
    )
    val base64: String = "",
    @JsonSchema.Description(
        "The file type of the image.",
    )
    val type: ImageType = ImageType.PNG,
)
