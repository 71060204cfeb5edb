package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference;
import net.selsania.korona.pos.calculations.core.receipt.InfoText;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountingConfiguration;

import org.jspecify.annotations.NonNull;

/**
 * Promotion that puts stamps on the receipt's promotion card.
 */
public record StampsPromotion(
        PromotionReference reference,
        boolean deactivated,
        Validity validity,
        Set<InfoText.@NonNull Defined> receiptInfoTexts,
        Trigger trigger,
        StampsBenefit benefit
) implements LayeredPromotion {

    /**
     * Number of stamps the promotion gives, on its layer.
     */
    public record StampsBenefit(Promotion.Layer layer, int stamps) implements LayeredBenefit {

        public static final StampsBenefit ZERO = new StampsBenefit(Promotion.Layer.DEFAULT, 0);

        public StampsBenefit {
            Objects.requireNonNull(layer);
        }
    }

    public StampsPromotion {
        Objects.requireNonNull(reference);
        Objects.requireNonNull(validity);
        receiptInfoTexts = Set.copyOf(receiptInfoTexts);
        Objects.requireNonNull(trigger);
        Objects.requireNonNull(benefit);
    }

    /**
     * Stamps only go on a promotion card, so a receipt without one is left unchanged. The stamps
     * of all promotions are summed and added to the card modification in one step.
     */
    static UnaryOperator<@NonNull ReceiptResult> modification(
            List<@NonNull StampsPromotion> promotions,
            PromotionCard.Configuration systemPromotionCardConfiguration,
            DiscountingConfiguration discountingConfiguration
    ) {
        return receipt -> receipt.promotionCard().isEmpty() || promotions.isEmpty()
                ? receipt
                : ReceiptMutation.mapPromotionsResult(pr -> pr.mapPromotionCardModification(card -> card.withStampsAdjusted(
                        promotions.stream().mapToInt(promotion -> promotion.benefit().stamps()).sum()))).apply(receipt);
    }
}
