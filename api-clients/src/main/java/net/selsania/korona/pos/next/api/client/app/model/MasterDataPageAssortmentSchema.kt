/*
 * Models one page of assortment master data for kotlinx.serialization, with page and result
 * counters beside a list of entries that may each carry a nested cost center.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The four counters have no defaults, so a payload missing any of them fails to decode instead of
 * yielding a partial page.
 */
@Serializable
@SerialName("MasterDataPageAssortment")
data class MasterDataPageAssortmentSchema(
    val currentPage: Int,
    val pagesTotal: Int,
    val results: List<Results>,
    val resultsPage: Int,
    val resultsTotal: Int
) {
    /**
     * Every field defaults to null, so absent keys decode as null; id uses the UUID library
     * serializer and lastCleanUp is parsed as an ISO-8601 instant.
     */
    @Serializable
    @SerialName("Results")
    data class Results(
        val active: Boolean? = null,
        val costCenter: CostCenter? = null,
        val description: String? = null,
        val id: @Serializable(Serializer.Default::class) UUID? = null,
        val lastCleanUp: @Serializable(InstantIso8601Serializer::class) Instant? = null,
        val name: String? = null,
        val number: String? = null,
        val revision: Long? = null
    ) {
        /**
         * The explicit serial name keeps the descriptor name fixed even if the Kotlin class is
         * renamed.
         */
        @Serializable
        @SerialName("CostCenter")
        data class CostCenter(
            val id: @Serializable(Serializer.Default::class) UUID? = null,
            val name: String? = null,
            val number: String? = null
        )
    }
}
