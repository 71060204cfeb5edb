/*
 * Pairs a quantity with a price, so sums and splits treat both together and write them back onto
 * an Item through withQuantityAndPrice. Splitting is delegated to Split, either by price or by
 * quantity, and both ways end as a Split of QuantityAndPrice.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion._internal;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.calculations.core.receipt.promotion.ItemSelectionSet;
import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

record QuantityAndPrice(Decimal quantity, Decimal price) implements Serializable {


    static final QuantityAndPrice ZERO = new QuantityAndPrice(Decimal.ZERO);

    /**
     * Uses the same value for both quantity and price, as ZERO does.
     */
    QuantityAndPrice(Decimal unit) {
        this(unit, unit);
    }

    QuantityAndPrice {
        Objects.requireNonNull(quantity);
        Objects.requireNonNull(price);
    }

    QuantityAndPrice add(QuantityAndPrice other) {
        return new QuantityAndPrice(quantity.add(other.quantity), price.add(other.price));
    }

    @SuppressWarnings("unchecked")
    <T extends Item> @NonNull T applyTo(@NonNull T item) {
        // The cast holds because each record's withQuantityAndPrice returns its own type.
        return (T) item.withQuantityAndPrice(quantity, price);
    }

    Split<@NonNull QuantityAndPrice> splitAll() {
        // Everything goes to the portion and nothing to the remainder.
        return new Split<>(this, ZERO);
    }

    Split<@NonNull QuantityAndPrice> splitByPrice(Decimal value, ItemSelectionSet.QuantityDivisibility quantityDivisibility) {
        // Price is the split key, and quantity follows under the divisibility rounding.
        return Split.split(new Split.Pair<>(quantity, price), value, quantityDivisibility.rounding()).reduce(Split::ofQuantityAndPrice);
    }

    Split<@NonNull QuantityAndPrice> splitByQuantity(Decimal value) {
        // The pair is given as price then quantity, so quantity is the split key. swapped() is
        // applied before reducing, and no rounding is used.
        return Split.split(new Split.Pair<>(price, quantity), value, UnaryOperator.identity()).swapped().reduce(Split::ofQuantityAndPrice);
    }

    Decimal unitPrice() {
        // Division by a zero quantity is left to Arithmetic.safeDivisionBy.
        return Arithmetic.safeDivisionBy(quantity()).apply(price());
    }

    QuantityAndPrice withPrice(Decimal value) {
        return new QuantityAndPrice(quantity, value);
    }

    QuantityAndPrice withQuantity(Decimal value) {
        return new QuantityAndPrice(value, price);
    }

    static QuantityAndPrice of(Item item) {
        return new QuantityAndPrice(item.quantity(), item.price());
    }

    static QuantityAndPrice sumOf(Collection<@NonNull Item> items) {
        // An empty collection sums to ZERO.
        return items.stream().map(item -> new QuantityAndPrice(item.quantity(), item.price())).reduce(QuantityAndPrice::add).orElse(ZERO);
    }

}
