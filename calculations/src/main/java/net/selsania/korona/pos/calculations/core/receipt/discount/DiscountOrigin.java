/*
 * Describes where a discount comes from: a manual entry, a promotion or a price rule. Each carries
 * a label, a level and a receipt flag. Only Manual keeps an operand and an operation, which its
 * toExpression turns into a DiscountExpression operation.
 */
package net.selsania.korona.pos.calculations.core.receipt.discount;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.masterdata.PriceRuleReference;
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference;
import net.selsania.korona.pos.calculations.core.receipt.Identified;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;

import org.jspecify.annotations.NonNull;

public sealed interface DiscountOrigin extends Serializable {

    String label();

    int level();

    /**
     * Promotions and price rules use DEFAULT. Manual overrides this through its ofValue component.
     */
    default DiscountableValueType ofValue() {
        return DiscountableValueType.DEFAULT;
    }

    boolean receipt();

    /**
     * Identified by an arbitrary non-null identifier object. The constructor rejects null for
     * every reference component.
     */
    record Manual(
            Object identifier,
            Decimal operand,
            DiscountOperationType operation,
            DiscountableValueType ofValue,
            int level,
            String label,
            boolean receipt
    ) implements DiscountOrigin, Identified {

        public Manual {
            Objects.requireNonNull(identifier);
            Objects.requireNonNull(operand);
            Objects.requireNonNull(operation);
            Objects.requireNonNull(ofValue);
            Objects.requireNonNull(label);
        }

        /**
         * Passes this record as the origin, so the resulting operation is typed to Manual and
         * refers back to the definition it came from.
         */
        public DiscountExpression.Operation<@NonNull Manual> toExpression() {
            return operation.toExpression(operand, this);
        }

    }

    record OfPromotion(
            PromotionReference promotion,
            int level,
            String label,
            boolean receipt,
            int iterationCount
    ) implements DiscountOrigin {

        public OfPromotion {
            Objects.requireNonNull(promotion);
            Objects.requireNonNull(label);
        }

    }

    record OfPriceRule(
            PriceRuleReference priceRule,
            int level,
            String label,
            boolean receipt
    ) implements DiscountOrigin {

        public OfPriceRule {
            Objects.requireNonNull(priceRule);
            Objects.requireNonNull(label);
        }

    }

}
