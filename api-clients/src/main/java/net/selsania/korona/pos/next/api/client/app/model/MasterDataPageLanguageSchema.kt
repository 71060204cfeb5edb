/*
 * Models one page of language master data for kotlinx.serialization: paging counters plus a list
 * of language entries.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * No property has a default, so decoding fails if any counter or the results list is missing.
 */
@Serializable
@SerialName("MasterDataPageLanguage")
data class MasterDataPageLanguageSchema(
    val currentPage: Int,
    val pagesTotal: Int,
    val results: List<Results>,
    val resultsPage: Int,
    val resultsTotal: Int
) {
    /**
     * Null defaults make every key optional, so absent keys decode as null.
     */
    @Serializable
    @SerialName("Results")
    data class Results(
        val active: Boolean? = null,
        @Serializable(with = Serializer.Default::class)
        val id: UUID? = null,
        val isoCode: String? = null,
        val name: String? = null,
        val number: String? = null,
        val revision: Long? = null
    )
}
