/*
 * Models a currency record for kotlinx.serialization, with nested denomination and exchange-rate
 * entries. Every property is nullable and defaults to null, so a field absent from the input
 * decodes as null instead of failing. Decimal amounts are converted through
 * KotlinBigDecimalSerializer.
 */
package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

/**
 * The descriptor is named "Currency" rather than after the Kotlin class.
 */
@Serializable
@SerialName(value = "Currency")
public data class CurrencySchema (

    @SerialName(value = "active") val active: Boolean? = null,

    @SerialName(value = "centName") val centName: String? = null,

    @SerialName(value = "decimalPlaces") val decimalPlaces: Int? = null,

    @SerialName(value = "denominations") val denominations: List<Denominations>? = null,

    @SerialName(value = "exchangeRates") val exchangeRates: List<ExchangeRates>? = null,

    @SerialName(value = "id") val id: UUID? = null,

    @SerialName(value = "key") val key: String? = null,

    @SerialName(value = "maxPaymentInput") @Serializable(with = KotlinBigDecimalSerializer::class) val maxPaymentInput: BigDecimal? = null,

    @SerialName(value = "name") val name: String? = null,

    @SerialName(value = "number") val number: String? = null,

    @SerialName(value = "revision") val revision: Long? = null,

    @SerialName(value = "symbol") val symbol: String? = null,

    @SerialName(value = "systemCurrency") val systemCurrency: Boolean? = null

) {

    /**
     * A single banknote or coin and its face value; either part may be null.
     */
    @Serializable
    @SerialName(value = "Denominations")
    public data class Denominations (

        @SerialName(value = "type") val type: TypeEnum? = null,

        @SerialName(value = "value") @Serializable(with = KotlinBigDecimalSerializer::class) val value: BigDecimal? = null

    ) {

        /**
         * Values: BANKNOTE,COIN
         */
        public enum class TypeEnum {
            /**
             * Each serial name repeats its constant's name, so renaming a Kotlin constant leaves
             * the encoded value unchanged.
             */
            @SerialName(value = "BANKNOTE") BANKNOTE,
            @SerialName(value = "COIN") COIN
        }
    }

    /**
     * A conversion factor paired with the instant it starts to apply. Nothing here picks the rate
     * in force at a given time; the list keeps its input order.
     */
    @Serializable
    @SerialName(value = "ExchangeRates")
    public data class ExchangeRates (

        @SerialName(value = "factor") @Serializable(with = KotlinBigDecimalSerializer::class) val factor: BigDecimal? = null,

        @SerialName(value = "validFrom") val validFrom: Instant? = null

    )

}
