/*
 * Awards bonus points to the cashier. The static modification computes each given promotion's
 * benefit against the incoming receipt, sums the results and adds that total in a single call to
 * the cashier bonus points of the receipt's promotions result.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference;
import net.selsania.korona.pos.calculations.core.receipt.InfoText;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation;

import org.jspecify.annotations.NonNull;

public record CashierBonusPointsPromotion(
        PromotionReference reference,
        boolean deactivated,
        Validity validity,
        Set<InfoText.@NonNull Defined> receiptInfoTexts,
        Trigger trigger,
        BonusPointsBenefit benefit
) implements BonusPointsPromotion {

    /**
     * Requires the reference, validity, trigger and benefit to be present; the info texts are
     * copied into an unmodifiable set.
     */
    public CashierBonusPointsPromotion {
        Objects.requireNonNull(reference);
        Objects.requireNonNull(validity);

        receiptInfoTexts = Set.copyOf(receiptInfoTexts);

        Objects.requireNonNull(trigger);
        Objects.requireNonNull(benefit);
    }

    static UnaryOperator<@NonNull ReceiptResult> modification(
            Collection<@NonNull CashierBonusPointsPromotion> promotions
    ) {
        // Every benefit is evaluated on the same incoming receipt, so the order of promotions does
        // not change the sum. Two fixed benefits of 5 and 3 add 8, and an empty collection adds 0.
        return receipt ->
                ReceiptMutation.mapPromotionsResult(pr -> pr.addCashierBonusPoints(
                        promotions.stream()
                                .mapToInt(promotion -> promotion.benefit().calculate(receipt))
                                .sum()
                )).apply(receipt);
    }
}
