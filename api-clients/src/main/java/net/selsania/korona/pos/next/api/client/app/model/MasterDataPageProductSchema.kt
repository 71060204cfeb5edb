package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * A page of products from /pos-next/v1/master-data/product. The client's Json ignores unknown
 * keys, so a result holds only the product fields the clients read.
 */
@Serializable
@SerialName("MasterDataPageProduct")
data class MasterDataPageProductSchema(
    val currentPage: Int,
    val pagesTotal: Int,
    val results: List<Results>,
    val resultsPage: Int,
    val resultsTotal: Int,
) {
    @Serializable
    @SerialName("Results")
    data class Results(
        @Serializable(with = Serializer.Default::class)
        val id: UUID? = null,
        val name: String? = null,
        val number: String? = null,
        val active: Boolean? = null,
        val revision: Long? = null,
        val codes: List<Codes>? = null,
        val assortment: Assortment? = null,
        val image: Image? = null,
    ) {
        @Serializable
        @SerialName("Codes")
        data class Codes(
            val productCode: String? = null,
            val containerSize: Double? = null,
        )

        @Serializable
        @SerialName("Assortment")
        data class Assortment(
            @Serializable(with = Serializer.Default::class)
            val id: UUID? = null,
            val name: String? = null,
            val number: String? = null,
        )

        @Serializable
        @SerialName("Image")
        data class Image(
            @Serializable(with = Serializer.Default::class)
            val id: UUID? = null,
            val name: String? = null,
            val number: String? = null,
        )
    }
}

/**
 * A product as sent to /pos-next/v1/master-data/product: the same fields as a page result.
 */
typealias ProductSchema = MasterDataPageProductSchema.Results
