/*
 * Models a discount level either as a fixed number (Direct) or as a placeholder (OfDefault,
 * OfReceipt) that toInt resolves against a DiscountLevelConfiguration. Indirect groups the
 * placeholders, and DirectOrDefault groups the forms an explicit level may take.
 */
package net.selsania.korona.pos.calculations.core.receipt.discount;

import java.io.Serializable;
import java.util.Comparator;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public sealed interface DiscountLevel extends Serializable {

    OfDefault DEFAULT = new OfDefault();

    OfReceipt RECEIPT = new OfReceipt();

    sealed interface Indirect extends DiscountLevel permits OfDefault, OfReceipt {
    }

    record OfDefault() implements DirectOrDefault, Indirect {

        @Override
        public int toInt(DiscountLevelConfiguration configuration) {
            return configuration.defaultLevel();
        }

    }

    record OfReceipt() implements Indirect {

        @Override
        public int toInt(DiscountLevelConfiguration configuration) {
            return configuration.receiptLevel();
        }

    }

    sealed interface DirectOrDefault extends DiscountLevel permits OfDefault, Direct {
    }

    record Direct(int value) implements DirectOrDefault {

        @Override
        public int toInt(DiscountLevelConfiguration configuration) {
            return value;
        }

    }

    int toInt(DiscountLevelConfiguration configuration);

    /**
     * A missing value becomes the default placeholder, which equals DEFAULT because records
     * compare by content.
     */
    static DirectOrDefault ofNullable(@Nullable Integer value) {
        return value != null ? new Direct(value) : new OfDefault();
    }

    /**
     * Sorts ascending by resolved level. With DiscountLevelConfiguration.DEFAULT, Direct(7) lands
     * between OfDefault (5) and OfReceipt (10).
     */
    static Comparator<@NonNull DiscountLevel> orderWith(DiscountLevelConfiguration configuration) {
        return Comparator.comparingInt(level -> level.toInt(configuration));
    }

}
