/*
 * Records a promotion applied to a receipt, with its iteration count and discount amount, and
 * rejects a null promotion or amount.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.util.Objects;

import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record PromotionApplication(@NonNull Promotion promotion, int iterationCount, @NonNull Decimal discountAmount) {

    public PromotionApplication {
        Objects.requireNonNull(promotion);
        Objects.requireNonNull(discountAmount);
    }

}
