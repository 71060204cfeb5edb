/*
 * Records one applied tax: which taxation it belongs to, the base it was computed from, and the
 * resulting adjustment. The shared decimal operations act on the base and on both adjustment parts
 * together, so payments can be scaled or summed.
 */
package net.selsania.korona.pos.utils.money.tax;

import java.util.Objects;
import java.util.function.BinaryOperator;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record TaxPayment<T>(T taxation, Decimal baseValue, TaxAdjustment adjustment) implements Arithmetic<@NonNull TaxPayment<T>> {
    public TaxPayment {
        Objects.requireNonNull(baseValue);
        Objects.requireNonNull(adjustment);
    }

    public Decimal adjustmentGross() {
        return adjustment.gross();
    }

    public Decimal adjustmentNet() {
        return adjustment.net();
    }

    /**
     * The unsigned tax size, taken from the adjustment.
     */
    public Decimal amount() {
        return adjustment.taxAmount();
    }

    @Override
    public TaxPayment<T> apply(UnaryOperator<@NonNull Decimal> operation) {
        // The same operation is applied to the base and to both net and gross, so scaling by a
        // factor keeps the payment's proportions.
        return new TaxPayment<>(taxation, operation.apply(baseValue), adjustment.apply(operation));
    }

    @Override
    public TaxPayment<T> merge(TaxPayment<T> other, BinaryOperator<@NonNull Decimal> operation) {
        // This payment's taxation is kept and the other one's is dropped, so payments should only
        // be merged within one taxation.
        return new TaxPayment<>(
            taxation,
            operation.apply(baseValue, other.baseValue),
            adjustment.merge(other.adjustment, operation)
        );
    }
}
