/*
 * Describes one discount operation applied to the items that an item selection set picks out. It
 * also records the reference types for the value and for the sum, and flags for receipt discounts,
 * substitution and multiplying the sum by quantity. The six-argument constructor defaults
 * substitutionDiscount to true and multiplySumByQuantity to false. expression() turns operation
 * and operand into a discount expression, and coupon numbers come from the selection set alone.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import static java.util.Objects.requireNonNull;

import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;

import org.jspecify.annotations.NonNull;

/**
 * Definition of a single discount calculation mathematical operation on the receipt as part of
 * a discount. It is like a consequence of a {@link ItemSelectionSet.ItemSelection element selection}.
 */
public record DiscountCalculation(
        DiscountOperationType operation,
        Decimal operand,
        boolean receiptDiscount,
        ReferenceType referenceType,
        ReferenceType sumReferenceType,
        ItemSelectionSet itemSelectionSet,
        boolean substitutionDiscount,
        boolean multiplySumByQuantity
) {
    /**
     * Scope a value or sum refers to; the legacy conversions use RECEIPT for the value and
     * SUB_SELECTION for the sum.
     */
    public enum ReferenceType {
        RECEIPT,
        REMAINDER,
        SELECTION,
        SUB_SELECTION
    }

    /**
     * The boolean flags are primitives and need no check; the five object components are required.
     */
    public DiscountCalculation {
        requireNonNull(operation);
        requireNonNull(operand);
        requireNonNull(referenceType);
        requireNonNull(sumReferenceType);
        requireNonNull(itemSelectionSet);
    }

    public DiscountCalculation(final DiscountOperationType operation,
                               final Decimal operand,
                               final boolean receiptDiscount,
                               final ReferenceType referenceType,
                               final ReferenceType sumReferenceType,
                               final ItemSelectionSet itemSelectionSet) {
        // Defaults to a substitution-flagged calculation whose sum is not multiplied by quantity.
        this(operation, operand, receiptDiscount, referenceType, sumReferenceType, itemSelectionSet,
                true, false);
    }

    public DiscountExpression.Operation<?> expression() {
        // The operation type decides how the operand becomes an expression.
        return operation.toExpression(operand);
    }

    public Stream<@NonNull String> externalCouponNumbers() {
        return itemSelectionSet.externalCouponNumbers();
    }

}
