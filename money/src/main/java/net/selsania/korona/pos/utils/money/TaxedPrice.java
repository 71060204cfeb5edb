/*
 * Holds a price value with its attached tax payments, and derives base, gross and net amounts from
 * the sum of the payments' adjustments. Adding a payment leaves the value unchanged and appends
 * the payment. apply runs one function over the value and every payment, and merge combines the
 * values while concatenating both payment lists.
 */
package net.selsania.korona.pos.utils.money;

import java.util.List;
import java.util.Objects;
import java.util.function.BinaryOperator;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.selsania.korona.pos.utils.money.tax.TaxAdjustment;
import net.selsania.korona.pos.utils.money.tax.TaxPayment;

import org.jspecify.annotations.NonNull;

public record TaxedPrice<T>(Decimal value, List<@NonNull TaxPayment<T>> taxPayments) implements Price<@NonNull TaxedPrice<T>> {
    public TaxedPrice {
        Objects.requireNonNull(value);
        taxPayments = List.copyOf(taxPayments);
    }

    public TaxedPrice(Decimal value) {
        this(value, List.of());
    }

    public TaxedPrice<T> add(TaxPayment<T> taxPayment) {
        // A zero-valued price carrying the payment, so only the payment list changes.
        return add(new TaxedPrice<T>(Decimal.ZERO, List.of(taxPayment)));
    }

    public Decimal baseValue() {
        return value.add(adjustment().value());
    }

    public TaxAdjustment adjustment() {
        // Sums each payment's adjustment starting from TaxAdjustment.ZERO, which is also the
        // result when there are no payments.
        return taxPayments.stream().map(TaxPayment::adjustment).reduce(TaxAdjustment.ZERO, TaxAdjustment::add);
    }

    @Override
    public TaxedPrice<T> apply(final UnaryOperator<@NonNull Decimal> operation) {
        return new TaxedPrice<>(
            operation.apply(value),
            this.taxPayments.stream().map(d -> d.apply(operation)).toList()
        );
    }

    public Decimal gross() {
        return value.add(adjustment().gross());
    }

    public boolean isEmpty() {
        return this.taxPayments.isEmpty();
    }

    @Override
    public TaxedPrice<T> merge(TaxedPrice<T> other, BinaryOperator<@NonNull Decimal> operation) {
        return new TaxedPrice<>(
            operation.apply(value, other.value),
            Stream.concat(
                taxPayments.stream().map(d -> d.merge(d, (a, b) -> operation.apply(a, Decimal.ZERO))),
                other.taxPayments.stream().map(d -> d.merge(d, (a, b) -> operation.apply(Decimal.ZERO, b)))
            ).toList()
        );
    }

    public Decimal net() {
        return value.subtract(adjustment().net());
    }

    public static <T> TaxedPrice<T> zero() {
        return new TaxedPrice<>(Decimal.ZERO);
    }
}
