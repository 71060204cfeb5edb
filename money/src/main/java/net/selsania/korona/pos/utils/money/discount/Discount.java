/*
 * Records one discount amount together with the origin that produced it, and gives it the shared
 * decimal operations. Both operations keep the origin and change only the amount.
 */
package net.selsania.korona.pos.utils.money.discount;

import java.util.Objects;
import java.util.function.BinaryOperator;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record Discount<T>(Decimal amount, T origin) implements Arithmetic<@NonNull Discount<T>> {

    public Discount {
        Objects.requireNonNull(amount);
    }

    @Override
    public Discount<T> apply(UnaryOperator<@NonNull Decimal> operation) {
        return new Discount<>(operation.apply(amount), origin);
    }

    @Override
    public Discount<T> merge(Discount<T> other, BinaryOperator<@NonNull Decimal> operation) {
        return new Discount<>(operation.apply(amount, other.amount), origin);
    }
}
