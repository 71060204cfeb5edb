package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.ModelReference
import java.math.BigDecimal.ONE
import java.math.BigDecimal.ZERO
import java.time.LocalDate
import java.util.UUID
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCurrencyReference
import net.selsania.korona.pos.calculations.core.Limit
import net.selsania.korona.pos.calculations.core.createClampableLimit
import net.selsania.korona.pos.calculations.core.receipt.Currency
import net.selsania.korona.pos.calculations.core.receipt.createCurrency
import net.selsania.korona.pos.calculations.core.receipt.createExchangeRate

/**
 * Converts a [cloud.apiv3.model.Currency] generated client model to the calculation engine's
 * [Currency] type.
 *
 * A missing `id` falls back to a zero UUID; other missing fields fall back to empty strings,
 * two decimal places, empty lists and an unlimited payment input.
 */
fun cloud.apiv3.model.Currency.toCalculations(): Currency {
    val reference =
        ModelReference(
            id ?: UUID(0L, 0L), name.orEmpty(), number.orEmpty()
        ).toCurrencyReference()
    // A missing exchange rate factor becomes 1 and a missing start date LocalDate.MIN, so that
    // rate counts as valid from the earliest date. The sign of maxPaymentInput is dropped, so 500
    // and -500 both give the limit -500 to 500.
    return createCurrency(
        reference,
        this.decimalPlaces ?: 2,
        this.denominations
            ?.map { it.value ?: ZERO }.orEmpty(),
        this.exchangeRates
            ?.map { exchangeRate ->
                createExchangeRate(
                    exchangeRate.factor ?: ONE,
                    exchangeRate.validFrom?.toLocalDate() ?: LocalDate.MIN
                )
            }
            .orEmpty(),
        this.maxPaymentInput
                ?.abs()
                ?.let { createClampableLimit(-it, it) }
                ?: Limit.Unlimited()
    )
}
