/*
 * Holds one page of info text master data for kotlinx.serialization: page counters plus a list of
 * entries, each with an optional image reference and type.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * This serial name only labels the descriptor, so JSON keys still come from the property names and
 * all five fields must be present.
 */
@SerialName(value = "MasterDataPageInfoText")
@Serializable
data class MasterDataPageInfoTextSchema(
    val currentPage: Int,
    val pagesTotal: Int,
    val results: List<Results>,
    val resultsPage: Int,
    val resultsTotal: Int
) {
    @SerialName(value = "Results")
    @Serializable
    data class Results(
        val active: Boolean? = null,
        @Serializable(with = Serializer.Default::class)
        val id: UUID? = null,
        val image: Image? = null,
        val number: String? = null,
        val revision: Long? = null,
        val text: String? = null,
        val type: TypeEnum? = null
    ) {
        @SerialName(value = "Image")
        @Serializable
        data class Image(
            @Serializable(with = Serializer.Default::class)
            val id: UUID? = null,
            val name: String? = null,
            val number: String? = null
        )

        /**
         * By default, a type string not listed here makes decoding fail.
         */
        enum class TypeEnum {
            @SerialName(value = "ITEM") ITEM,
            @SerialName(value = "POPUP") POPUP,
            @SerialName(value = "RECEIPT") RECEIPT,
            @SerialName(value = "RECEIPT_REVERSAL_REASON") RECEIPT_REVERSAL_REASON,
            @SerialName(value = "RETURN_REASON") RETURN_REASON,
        }
    }
}
