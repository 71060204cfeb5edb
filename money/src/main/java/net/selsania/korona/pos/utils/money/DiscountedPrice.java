/*
 * Holds a price value together with the discounts taken off it and keeps both in step under
 * arithmetic. Adding a discount subtracts its amount from the value and records the discount.
 * apply runs one function over the value and every discount, and merge combines the values while
 * concatenating both discount lists.
 */
package net.selsania.korona.pos.utils.money;

import java.util.List;
import java.util.Objects;
import java.util.function.BinaryOperator;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.selsania.korona.pos.utils.money.discount.Discount;

import org.jspecify.annotations.NonNull;

public record DiscountedPrice<T>(Decimal value, List<@NonNull Discount<T>> discounts) implements Price<@NonNull DiscountedPrice<T>> {
    public DiscountedPrice {
        Objects.requireNonNull(value);
        // List.copyOf makes an unmodifiable copy and throws on a null list or a null element.
        discounts = List.copyOf(discounts);
    }

    public DiscountedPrice(Decimal value) {
        this(value, List.of());
    }

    public DiscountedPrice<T> addDiscount(Discount<T> discount) {
        // Merges in a price of minus the amount, so value 10 with a discount of 2 becomes 8 with
        // that discount appended.
        return add(new DiscountedPrice<>(discount.amount().negate(), List.of(discount)));
    }

    @Override
    public DiscountedPrice<T> apply(final UnaryOperator<@NonNull Decimal> operation) {
        return new DiscountedPrice<>(
            operation.apply(this.value),
            this.discounts.stream().map(d -> d.apply(operation)).toList()
        );
    }

    public Decimal discount() {
        return this.discounts.stream().map(Discount::amount).reduce(Decimal.ZERO, Decimal::add);
    }

    public UnaryOperator<@NonNull Decimal> discountAmountLimit() {
        // Clamps between zero and value in either order: for value 8, an amount of 12 becomes 8
        // and -3 becomes 0.
        return Arithmetic.limit(Decimal.ZERO, this.value);
    }

    public boolean isEmpty() {
        return this.discounts.isEmpty();
    }

    @Override
    public DiscountedPrice<T> merge(DiscountedPrice<T> other, BinaryOperator<@NonNull Decimal> operation) {
        return new DiscountedPrice<>(
            operation.apply(this.value, other.value),
            Stream.concat(
                this.discounts.stream().map(d -> d.merge(d, (a, b) -> operation.apply(a, Decimal.ZERO))),
                other.discounts.stream().map(d -> d.merge(d, (a, b) -> operation.apply(Decimal.ZERO, b)))
            ).toList()
        );
    }

    public <X> TaxedPrice<X> toTaxedPrice() {
        return new TaxedPrice<>(value);
    }

    public static <T> DiscountedPrice<T> zero() {
        return new DiscountedPrice<>(Decimal.ZERO);
    }
}
