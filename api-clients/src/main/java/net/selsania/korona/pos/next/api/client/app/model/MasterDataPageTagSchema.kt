/*
 * Holds one page of master-data tag results for kotlinx.serialization: paging counters plus
 * entries whose fields all default to null, so missing entry keys still decode.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

@SerialName("MasterDataPageTag")
@Serializable
data class MasterDataPageTagSchema(
    val currentPage: Int,
    val pagesTotal: Int,
    val results: List<Results>,
    val resultsPage: Int,
    val resultsTotal: Int
) {
    @SerialName("Results")
    @Serializable
    data class Results(
        val active: Boolean? = null,
        @Serializable(with = Serializer.Default::class)
        val id: UUID? = null,
        val name: String? = null,
        val number: String? = null,
        val revision: Long? = null
    )
}
