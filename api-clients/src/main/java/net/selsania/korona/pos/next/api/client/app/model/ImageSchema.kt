/*
 * Models an image record for kotlinx.serialization. Every field is nullable and defaults to null,
 * so a payload may omit any key. The raw bytes in data go through ByteArrayWrapperSerializer,
 * while the type and usage fields accept only the enum constants below.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapper
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapperSerializer

/**
 * The serial name is "Image", not the Kotlin class name, so descriptors and type discriminators
 * use "Image".
 */
@Serializable
@SerialName(value = "Image")
data class ImageSchema (

    val active: Boolean? = null,

    @Serializable(with = ByteArrayWrapperSerializer::class)
    val data: ByteArrayWrapper? = null,

    val id: UUID? = null,

    val name: String? = null,

    val number: String? = null,

    val revision: Long? = null,

    val type: TypeEnum? = null,

    val usageType: UsageTypeEnum? = null

) {

    /**
    * Values: JPG,PNG
    */
    enum class TypeEnum {

        /**
         * Decoding matches these exact uppercase strings.
         */
        @SerialName(value = "JPG") JPG,
        @SerialName(value = "PNG") PNG;
    }

    /**
    * Values: CUSTOMER_DISPLAY,PRINTER,PRODUCT,SCO_LOGO,STATIONERY_THUMBNAIL
    */
    enum class UsageTypeEnum {

        /**
         * Each serial name equals its constant name, so renaming a constant keeps the wire value.
         */
        @SerialName(value = "CUSTOMER_DISPLAY") CUSTOMER_DISPLAY,
        @SerialName(value = "PRINTER") PRINTER,
        @SerialName(value = "PRODUCT") PRODUCT,
        @SerialName(value = "SCO_LOGO") SCO_LOGO,
        @SerialName(value = "STATIONERY_THUMBNAIL") STATIONERY_THUMBNAIL;
    }

}
