/*
 * Produces operators that rebuild a PaymentResult with a new converted amount or an added
 * cash-rounding error, keeping its base and currency. The converted amount is derived from the
 * base payment's amount. An unconverted amount is converted with the exchange rate from the
 * payment's currency to the target currency at the given time, using the payment currency's money
 * rounding. An amount that is already converted is used as it is.
 */
package net.selsania.korona.pos.calculations.core.receipt._internal;

import java.time.OffsetDateTime;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.calculations.core.receipt.Currency;
import net.selsania.korona.pos.calculations.core.receipt.Payment;
import net.selsania.korona.pos.calculations.core.receipt.PaymentResult;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

@SuppressWarnings("UtilityClass")
public final class PaymentMutation {

    private PaymentMutation() {}

    /**
     * Conversion always starts from p.base() rather than from p.amount(), so any amount already
     * set on the result is replaced, not converted a second time.
     */
    static UnaryOperator<@NonNull PaymentResult> convertIfUnconverted(final Currency targetCurrency, final OffsetDateTime time) {
        return p -> withAmount(convertedAmountOf(p.base(), targetCurrency, time)).apply(p);
    }

    static UnaryOperator<@NonNull PaymentResult> withAmount(final Payment.Amount.Converted newAmount) {
        return p -> new PaymentResult(p.base(), p.currency(), newAmount);
    }

    /**
     * Keeps the current converted amount and adds toAdd to its error through withErrorAdded.
     */
    static UnaryOperator<@NonNull PaymentResult> withCashRoundingError(final Decimal toAdd) {
        return p -> new PaymentResult(p.base(), p.currency(), p.amount().withErrorAdded(toAdd));
    }

    private static Payment.Amount.Converted convertedAmount(
            final Payment.Amount.Unconverted unconverted,
            final Currency currency,
            final Currency receiptCurrency,
            final OffsetDateTime time
    ) {
        final var exRate = currency.exchangeRateAt(time, receiptCurrency);
        return unconverted.convert(exRate, currency.moneyRounding());
    }

    private static Payment.Amount.Converted convertedAmountOf(
            final Payment payment,
            final Currency targetCurrency,
            final OffsetDateTime time
    ) {
        return payment.amount().mapByType(
                u -> convertedAmount(u, payment.currency(), targetCurrency, time),
                c -> c
        );
    }
}
