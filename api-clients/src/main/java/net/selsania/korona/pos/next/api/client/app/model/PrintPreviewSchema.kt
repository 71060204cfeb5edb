/*
 * Serializable print-preview model wrapping one image; its bytes go through a custom wrapper
 * serializer and its format is JPG or PNG.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapper
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapperSerializer

@Serializable
@SerialName("PrintPreview")
data class PrintPreviewSchema(
    val image: Image,
) {
    @Serializable
    @SerialName("Image")
    data class Image(
        @SerialName("data")
        @Serializable(with = ByteArrayWrapperSerializer::class)
        val data: ByteArrayWrapper,
        val type: TypeEnum,
    ) {
        /**
         * Each constant maps to the identical string in serialized form.
         */
        enum class TypeEnum {
            @SerialName("JPG")
            JPG,

            @SerialName("PNG")
            PNG,
        }
    }
}
