package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * One page of point-of-sale transactions. Both keys are required, so decoding fails if either is
 * missing. The serial name only names the descriptor; it never appears in the JSON. Nothing checks
 * that total matches results.size.
 */
@Serializable
@SerialName("ServicePagePosTransaction")
data class ServicePagePosTransactionSchema(
    @SerialName("results") val results: List<Results>,
    @SerialName("total") val total: Long
) {

    @ConsistentCopyVisibility
    @Serializable
    @SerialName("Results")
    data class Results (
        @SerialName("customer") val customer: Customer? = null,
        @SerialName("customerGroup") val customerGroup: IdentifierSchema? = null,
        @SerialName("economicZone") val economicZone: IdentifierSchema,
        @SerialName("id") @Serializable(with = Serializer.Default::class) val id: UUID,
        @SerialName("number") val number: String
    ) {

    /**
     * @param denominations Denominations of the currency.
     * @param id Identifier of the currency.
     * @param isoCode ISO code of the currency.
     * @param name Name of the currency.
     * @param number Number of the currency.
     * @param symbol Currency symbol.
     */
    @ConsistentCopyVisibility
    @Serializable
    @SerialName("Currency")
    data class Currency (
        @SerialName("denominations") val denominations: List<Denominations>,
        @SerialName("id") @Serializable(with = Serializer.Default::class) val id: UUID,
        @SerialName("isoCode") val isoCode: String,
        @SerialName("name") val name: String,
        @SerialName("number") val number: String,
        @SerialName("symbol") val symbol: String
    ) {

    /**
     * @param denominationType Type of currency denomination.
     * @param value Value of currency denomination.
     */
    @ConsistentCopyVisibility
    @Serializable
    @SerialName("Denominations")
    data class Denominations (
        @SerialName("denominationType") val denominationType: DenominationTypeEnum,
        @SerialName("value") @Serializable(with = KotlinBigDecimalSerializer::class) val value: BigDecimal
    ) {

    /**
    * Type of currency denomination.
    *
    * Values: BANKNOTE,COIN
    */
    enum class DenominationTypeEnum {@SerialName(value = "BANKNOTE") BANKNOTE, @SerialName(value = "COIN") COIN }
    }
    }

    /**
     * Customer information.
     * @param birthday Customer birthday.
     * @param company Customer company.
     * @param createTime Customer create time.
     * @param email Customer email.
     * @param externalId Customer external id.
     * @param firstname Customer firstname.
     * @param gender Customer gender.
     * @param id Customer ID.
     * @param lastReceiptTime Customer last receipt time.
     * @param lastname Customer lastname.
     * @param number Customer number.
     * @param phone Customer phone.
     */
    @ConsistentCopyVisibility
    @Serializable
    @SerialName("Customer")
    data class Customer (
        @SerialName("address") val address: Address? = null,
        @SerialName("birthday") val birthday: LocalDate? = null,
        @SerialName("company") val company: String? = null,
        @SerialName("createTime") val createTime: LocalDate? = null,
        @SerialName("customerGroup") val customerGroup: IdentifierSchema? = null,
        @SerialName("economicZone") val economicZone: IdentifierSchema? = null,
        @SerialName("email") val email: String? = null,
        @SerialName("externalId") val externalId: String? = null,
        @SerialName("firstname") val firstname: String? = null,
        @SerialName("gender") val gender: GenderEnum? = null,
        @SerialName("id") @Serializable(with = Serializer.Default::class) val id: UUID,
        @SerialName("lastReceiptTime") val lastReceiptTime: LocalDate? = null,
        @SerialName("lastname") val lastname: String? = null,
        @SerialName("number") val number: String? = null,
        @SerialName("phone") val phone: String? = null
    ) {

    /**
    * Customer gender.
    *
    * Values: FEMALE,MALE
    */
    enum class GenderEnum {@SerialName(value = "FEMALE") FEMALE, @SerialName(value = "MALE") MALE }
    }
    }
}
