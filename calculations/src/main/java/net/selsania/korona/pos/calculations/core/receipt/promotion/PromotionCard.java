/*
 * Holds a serializable card number with its stamp count and bonus-point balance. The nested
 * configuration gives the stamps that one redemption needs.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.io.Serializable;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

public record PromotionCard(@NonNull String number, int stamps, long bonusPoints) implements Serializable {

    public enum Configuration {

        FIVE_PLUS_ONE(5),
        TEN_PLUS_ONE(10);

        private final int requiredStamps;

        Configuration(int requiredStamps) {
            this.requiredStamps = requiredStamps;
        }

        public int requiredStamps() {
            return requiredStamps;
        }

    }

    /**
     * Rejects a null number; the stamps and points are not range-checked.
     */
    public PromotionCard {
        Objects.requireNonNull(number);
    }

}
