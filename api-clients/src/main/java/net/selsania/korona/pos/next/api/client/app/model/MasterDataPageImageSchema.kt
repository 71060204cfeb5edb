/*
 * Models one page of image master data for kotlinx.serialization. The outer class carries the
 * paging counters and a list of Results entries. Each entry holds optional metadata and optional
 * image bytes, which are decoded through ByteArrayWrapperSerializer.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapper
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapperSerializer

/**
 * None of the five page fields has a default, so decoding with kotlinx.serialization fails when
 * any of them is absent.
 */
@Serializable
@SerialName("MasterDataPageImage")
data class MasterDataPageImageSchema (

    val currentPage: Int,

    val pagesTotal: Int,

    val results: List<Results>,

    val resultsPage: Int,

    val resultsTotal: Int

) {

    /**
     * Every property defaults to null, so an entry with missing keys still decodes, and callers
     * must null-check each field, including data.
     */
    @Serializable
    @SerialName("Results")
    data class Results (

        val active: Boolean? = null,

@Serializable(with = ByteArrayWrapperSerializer::class)
        val `data`: ByteArrayWrapper? = null,

        val id: UUID? = null,

        val name: String? = null,

        val number: String? = null,

        val revision: Long? = null,

        val type: TypeEnum? = null,

        val usageType: UsageTypeEnum? = null

    ) {

        /**
         * Possible values:
         *  - JPG
         *  - PNG
         */
        enum class TypeEnum {

            /**
             * Each serial name equals its constant's name, so an unlisted format string such as
             * GIF matches no constant.
             */
            @SerialName(value = "JPG")
            JPG,
    
            @SerialName(value = "PNG")
            PNG

        }

        /**
         * Possible values:
         *  - CUSTOMER_DISPLAY
         *  - PRINTER
         *  - PRODUCT
         *  - SCO_LOGO
         *  - STATIONERY_THUMBNAIL
         */
        enum class UsageTypeEnum {

            /**
             * As with TypeEnum, the wire strings equal the constant names exactly.
             */
            @SerialName(value = "CUSTOMER_DISPLAY")
            CUSTOMER_DISPLAY,
    
            @SerialName(value = "PRINTER")
            PRINTER,
    
            @SerialName(value = "PRODUCT")
            PRODUCT,
    
            @SerialName(value = "SCO_LOGO")
            SCO_LOGO,
    
            @SerialName(value = "STATIONERY_THUMBNAIL")
            STATIONERY_THUMBNAIL

        }

    }


}
