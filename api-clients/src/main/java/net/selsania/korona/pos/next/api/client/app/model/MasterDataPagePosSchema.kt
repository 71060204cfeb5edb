package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * A page of points of sale from /pos-next/v1/master-data/pos. The client's Json ignores unknown
 * keys, so a result holds only the fields the clients read.
 */
@Serializable
@SerialName("MasterDataPagePos")
data class MasterDataPagePosSchema(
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
    )
}

/**
 * A point of sale as sent to /pos-next/v1/master-data/pos: the same fields as a page result.
 */
typealias PosSchema = MasterDataPagePosSchema.Results
