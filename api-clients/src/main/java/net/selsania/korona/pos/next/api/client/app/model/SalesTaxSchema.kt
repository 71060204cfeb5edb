/*
 * A kotlinx.serialization model of one sales tax record, with its tax key, economic zone, dated
 * rates and revenue account nested inside it. Every property is nullable and defaults to null, so
 * a key missing from the input decodes to null instead of failing. The serial name "SalesTax"
 * names the class descriptor and does not change the property keys.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * Sales tax schema.
 *
 * @param active Active
 * @param dsfinvkTaxKey DSFinV-K tax key
 * @param id ID
 * @param included Included
 * @param name Name
 * @param number Number
 * @param rates Rates
 * @param revision Revision
 */
@Serializable
@SerialName(value = "SalesTax")
data class SalesTaxSchema(

    /* Active */
    val active: Boolean? = null,

    /* DSFinV-K tax key */
    val dsfinvkTaxKey: DsfinvkTaxKeyEnum? = null,

    val economicZone: EconomicZone? = null,

    /* ID */
    val id: UUID? = null,

    /* Included */
    val included: Boolean? = null,

    /* Name */
    val name: String? = null,

    /* Number */
    val number: String? = null,

    /* Rates */
    val rates: List<Rates>? = null,

    val revenueAccount: RevenueAccount? = null,

    /* Revision */
    val revision: Long? = null,

    ) {

    /**
     * Each constant decodes from the identically spelled string; by default, any other string
     * fails decoding.
     */
    enum class DsfinvkTaxKeyEnum {
        @SerialName(value = "AVERAGE") AVERAGE,
        @SerialName(value = "AVERAGE_OTHER_CASES") AVERAGE_OTHER_CASES,
        @SerialName(value = "FULL") FULL,
        @SerialName(value = "NON_TAXABLE") NON_TAXABLE,
        @SerialName(value = "REDUCED") REDUCED,
        @SerialName(value = "TAX_FREE") TAX_FREE,
        @SerialName(value = "UNKNOWN") UNKNOWN,
    }

    @Serializable
    @SerialName(value = "EconomicZone")
    data class EconomicZone(

        val id: UUID? = null,

        val name: String? = null,

        val number: String? = null,

        )

    /**
     * The rate needs KotlinBigDecimalSerializer because kotlinx.serialization has no built-in
     * serializer for the ionspin BigDecimal; validFrom uses the Instant serializer from
     * kotlinx-datetime.
     */
    @Serializable
    @SerialName(value = "Rates")
    data class Rates(

        @Serializable(with = KotlinBigDecimalSerializer::class)
        val rate: BigDecimal? = null,

        val validFrom: Instant? = null,

        )

    /**
     * Same fields as EconomicZone, but a separate type with its own serial name.
     */
    @Serializable
    @SerialName(value = "RevenueAccount")
    data class RevenueAccount(

        val id: UUID? = null,

        val name: String? = null,

        val number: String? = null,

        )

}
