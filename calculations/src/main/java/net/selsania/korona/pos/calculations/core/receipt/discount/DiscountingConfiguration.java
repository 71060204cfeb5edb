/*
 * Bundles the choice of discountable total with the level configuration for system discounts.
 * DEFAULT uses OF_DISCOUNTABLE_ONLY and DiscountLevelConfiguration.DEFAULT, and the constructor
 * rejects null for either part.
 */
package net.selsania.korona.pos.calculations.core.receipt.discount;

import java.io.Serializable;
import java.util.Objects;

public record DiscountingConfiguration(
        DiscountableTotal discountableTotal,
        DiscountLevelConfiguration systemDiscountLevelConfiguration
) implements Serializable {

    public enum DiscountableTotal {
        OF_ALL, OF_DISCOUNTABLE_ONLY
    }

    public static final DiscountingConfiguration DEFAULT = new DiscountingConfiguration(
            DiscountableTotal.OF_DISCOUNTABLE_ONLY, DiscountLevelConfiguration.DEFAULT);

    public DiscountingConfiguration {
        Objects.requireNonNull(discountableTotal);
        Objects.requireNonNull(systemDiscountLevelConfiguration);
    }

}
