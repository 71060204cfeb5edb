/*
 * Maps each operation kind, together with its operand, to a DiscountExpression operation that
 * records the given origin.
 */
package net.selsania.korona.pos.calculations.core.receipt.discount;

import java.math.MathContext;

import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;

public enum DiscountOperationType {

    ABSOLUTE,
    ADDITION,
    DIVISION,
    MULTIPLICATION,
    PERCENT,
    SUBSTITUTION,
    SUBTRACTION;

    public DiscountExpression.Operation<?> toExpression(Decimal operand) {
        // Uses void.class as the origin when the caller has none, hence the wildcard type.
        return toExpression(operand, void.class);
    }

    public <T> DiscountExpression.Operation<T> toExpression(Decimal operand, T origin) {
        return switch (this) {
            case ABSOLUTE -> new DiscountExpression.Absolute(operand, origin);
            case PERCENT -> new DiscountExpression.Percent(operand, origin);
            case SUBSTITUTION -> new DiscountExpression.Substitution(operand, origin);
            // Addition is an absolute discount of the negated operand, so operand 2 gives
            // Absolute(-2). Subtraction keeps the sign.
            case ADDITION -> new DiscountExpression.Absolute(operand.negate(), origin);
            case SUBTRACTION -> new DiscountExpression.Absolute(operand, origin);
            case MULTIPLICATION -> DiscountExpression.Percent.ofRatio(operand, origin);
            // Dividing by x is expressed as the ratio 1 - 1/x, computed in DECIMAL64, so operand 4
            // gives 0.75. A zero operand yields ratio 0 instead of dividing by zero.
            case DIVISION -> DiscountExpression.Percent.ofRatio(
                    operand.signum() == 0
                            ? Decimal.ZERO
                            : Decimal.ONE.subtract(Decimal.ONE.divide(operand, MathContext.DECIMAL64)),
                    origin
            );
        };
    }

}
