/*
 * Models one page of sales-tax master data as kotlinx.serialization types: the outer class holds
 * paging counters and a list of Results, each nesting an economic zone, revenue account and dated
 * rates.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

@Serializable
@SerialName("MasterDataPageSalesTax")
data class MasterDataPageSalesTaxSchema(
    val currentPage: Int,
    val pagesTotal: Int,
    val results: List<Results>,
    val resultsPage: Int,
    val resultsTotal: Int,
) {
    @Serializable
    @SerialName("Results")
    data class Results(
        val active: Boolean? = null,
        val dsfinvkTaxKey: DsfinvkTaxKeyEnum? = null,
        val economicZone: EconomicZone? = null,
        val id: UUID? = null,
        val included: Boolean? = null,
        val name: String? = null,
        val number: String? = null,
        val rates: List<Rates>? = null,
        val revenueAccount: RevenueAccount? = null,
        val revision: Long? = null,
    ) {
        /**
         * Decoded by constant name; by default, a value not listed here makes decoding throw.
         */
        enum class DsfinvkTaxKeyEnum {
            AVERAGE,
            AVERAGE_OTHER_CASES,
            FULL,
            NON_TAXABLE,
            REDUCED,
            TAX_FREE,
            UNKNOWN;
        }

        @Serializable
        @SerialName("EconomicZone")
        data class EconomicZone(
            val id: UUID? = null,
            val name: String? = null,
            val number: String? = null,
        )

        @Serializable
        @SerialName("Rates")
        data class Rates(
            @Serializable(with = KotlinBigDecimalSerializer::class) val rate: BigDecimal? = null,
            val validFrom: Instant? = null,
        )

        @Serializable
        @SerialName("RevenueAccount")
        data class RevenueAccount(
            val id: UUID? = null,
            val name: String? = null,
            val number: String? = null,
        )
    }
}
