/*
 * Holds a currency record and converts it both ways to the apiv3 Currency model, and onward to the
 * calculations Currency. The companion reads apiv3 data through fromApiv3, which rejects input
 * missing an id or decimalPlaces and fills other gaps with defaults. Its toApiv3 writes every
 * field back unchanged. The instance toCalculations goes through that apiv3 form. toFallback
 * builds an inactive placeholder from a bare ModelReference.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.CurrencyDenomination
import cloud.apiv3.model.CurrencyExchangeRate
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.CurrencyDao
import java.math.BigDecimal
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.toCalculations
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Global currencies
 * @property active If currency can be used
 * @property centName Name of the subunit, if any
 * @property decimalPlaces Number of decimal places
 * @property denominations Denominations of the currency
 * @property exchangeRates Exchange rates of this currency
 * @property key Three character currency code
 * @property symbol Currency symbol
 */
@Serializable
@SerialName(value = "Currency")
data class Currency (
    val active: Boolean,
    val centName: String? = null,
    val decimalPlaces: Int,
    val denominations: List<CurrencyDenomination> = listOf(),
    val exchangeRates: List<CurrencyExchangeRate> = listOf(),
    val key: String? = null,
    @Serializable(
        with = BigDecimalSerializer::class
    )
    val maxPaymentInput: BigDecimal? = null,
    val symbol: String? = null,
    val systemCurrency: Boolean? = null,
    @Serializable(
        with = UUIDSerializer::class
    )
    override val id: UUID,
    override val number: String,
    override val name: String
) : IdNumberNameModel,
    ToApiv3Convertable<cloud.apiv3.model.Currency>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.Currency> {

    /**
     * Delegates to the companion mapper, so the field-by-field copy exists only once.
     */
    override fun toApiv3(): cloud.apiv3.model.Currency {
        return Currency.toApiv3(this)
    }

    /**
     * The calculations object is produced from the apiv3 form, so a field that toApiv3 does not
     * copy never reaches calculations.
     */
    override suspend fun toCalculations(posNext: PosNext): net.selsania.korona.pos.calculations.core.receipt.Currency {
        return toApiv3().toCalculations()
    }

    /**
     * The companion is handed CurrencyDao and a lambda that forwards currency, posNext and
     * useFallback unchanged to fromApiv3, so the same conversion rules apply to data read through
     * ReferenceConverter.
     */
    companion object : ReferenceConverter<Currency, cloud.apiv3.model.Currency>(
        dao = CurrencyDao,
        apiConverter = { currency, posNext, useFallback ->  Currency.fromApiv3(currency,  posNext,  useFallback)}), Apiv3Converter<Currency, cloud.apiv3.model.Currency> {
        override fun fromApiv3(
            input: cloud.apiv3.model.Currency,
            posNext: PosNext,
            useFallback: Boolean
        ): Currency {
            // Only id and decimalPlaces are mandatory; either being null throws NextException with
            // GENERAL_ERROR. Null number, name and symbol become empty strings, null active
            // becomes false, and null lists become empty. As a result, an input with symbol null
            // comes back from toApiv3 with symbol "", not null.
            return Currency(
                id = input.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                number = input.number ?: "",
                name = input.name ?: "",
                symbol = input.symbol ?: "",
                active = input.active == true,
                centName = input.centName,
                decimalPlaces = input.decimalPlaces ?: throw NextException(
                    "No value was present for type ${Int::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                denominations = input.denominations ?: listOf(),
                exchangeRates = input.exchangeRates ?: listOf(),
                key = input.key,
                maxPaymentInput = input.maxPaymentInput,
                systemCurrency = input.systemCurrency
            )
        }

        override fun toApiv3(input: Currency): cloud.apiv3.model.Currency {
            return with(input) {

                // Every property is copied one to one with no defaulting, so nulls still held in
                // centName, key, maxPaymentInput or systemCurrency pass through as null.
                cloud.apiv3.model.Currency(
                    id = id,
                    number = number,
                    name = name,
                    symbol = symbol,
                    active = active,
                    centName = centName,
                    decimalPlaces = decimalPlaces,
                    denominations = denominations,
                    exchangeRates = exchangeRates,
                    key = key,
                    maxPaymentInput = maxPaymentInput,
                    systemCurrency = systemCurrency
                )
            }
        }

        override fun toFallback(input: cloud.apiv3.model.ModelReference): Currency {
            // Builds a placeholder when only a reference is available. A missing id becomes
            // UUIDNIL, and missing number and name become "Deleted". The result is always
            // inactive, with 2 decimal places, "XXX" as key and symbol, and systemCurrency false.
            // Denominations and exchange rates stay at their empty defaults, and centName and
            // maxPaymentInput stay null.
            return Currency(
                id = input.id ?: UUIDNIL,
                number = input.number ?: "Deleted",
                name = input.name ?: "Deleted",
                active = false,
                decimalPlaces = 2,
                symbol = "XXX",
                key = "XXX",
                systemCurrency = false
            )
        }
    }
}
