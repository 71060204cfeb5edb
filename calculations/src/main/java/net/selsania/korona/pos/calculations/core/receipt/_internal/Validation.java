/*
 * Turns a Decimal predicate into a check over composite money values. Each overload breaks a value
 * into its Decimal amounts, or into nested values that are validated recursively, and passes only
 * if every part passes. The && chains stop at the first failing part, and empty collections pass.
 */
package net.selsania.korona.pos.calculations.core.receipt._internal;

import java.util.function.Predicate;

import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.DiscountedPrice;
import net.selsania.korona.pos.utils.money.RoundingResult;
import net.selsania.korona.pos.utils.money.TaxedPrice;
import net.selsania.korona.pos.utils.money.discount.Discount;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;
import net.selsania.korona.pos.utils.money.tax.TaxAdjustment;
import net.selsania.korona.pos.utils.money.tax.TaxPayment;

public interface Validation extends Predicate<Decimal> {

    /**
     * Base case that all other overloads end in. It applies the predicate's own test.
     */
    default boolean validate(final Decimal value) {
        return test(value);
    }

    /**
     * allMatch(this) applies the predicate directly to each discount amount; an empty discount
     * list passes.
     */
    default boolean validate(final DiscountedPrice<?> discounted) {
        return validate(discounted.value())
               &&
               validate(discounted.discount())
               &&
               discounted.discounts().stream().map(Discount::amount).allMatch(this)
        ;
    }

    default boolean validate(final DiscountExpression<?> expression) {
        // Null and unlisted expression kinds count as valid, and so do the other operations
        // (percent, rounded), which hold no amount. An empty group or combination also passes,
        // because allMatch on an empty stream is true.
        return switch (expression) {
            case DiscountExpression.Absolute absolute -> validate(absolute.value());
            case DiscountExpression.Substitution substitution -> validate(substitution.value());
            // Cases are tried from top to bottom, so Absolute and Substitution are matched before
            // this general case for the remaining operations.
            case DiscountExpression.Operation<?> operation -> true;
            case DiscountExpression.Group<?> group -> group.operations().stream().allMatch(this::validate);
            case DiscountExpression.Combined<?> combined -> combined.expressions().stream().allMatch(this::validate);
            case null, default -> true;
        };
    }

    /**
     * Checks the exact value, the rounded value and the rounding error, so a rounding result
     * passes only if all three values pass.
     */
    default boolean validate(final RoundingResult rounded) {
        return validate(rounded.exactValue())
               &&
               validate(rounded.value())
               &&
               validate(rounded.error())
        ;
    }

    default boolean validate(final TaxAdjustment taxAjustment) {
        return validate(taxAjustment.net())
               &&
               validate(taxAjustment.gross())
               &&
               validate(taxAjustment.taxAmount())
               &&
               validate(taxAjustment.value())
        ;
    }

    /**
     * Each tax payment is checked through the TaxPayment overload. An empty payment list passes.
     */
    default boolean validate(final TaxedPrice<?> taxed) {
        return validate(taxed.value())
               &&
               validate(taxed.baseValue())
               &&
               validate(taxed.adjustment())
               &&
               taxed.taxPayments().stream().allMatch(this::validate)
               ;
    }

    /**
     * Only the payment's base value and adjustment are checked here.
     */
    default boolean validate(final TaxPayment<?> taxPayment) {
        return
                validate(taxPayment.baseValue())
                        &&
                        validate(taxPayment.adjustment())
                ;
    }

    /**
     * A predicate that already is a Validation is returned as it is; any other predicate is
     * wrapped through a method reference to its test.
     */
    static Validation of(final Predicate<Decimal> check) {
        return check instanceof final Validation validation ? validation : check::test;
    }

}
