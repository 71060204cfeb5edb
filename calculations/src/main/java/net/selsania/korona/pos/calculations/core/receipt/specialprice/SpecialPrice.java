/*
 * Holds one special price tier: a price value that applies from a given quantity onward under a
 * referenced configuration, and that can turn itself into a special base price.
 */
package net.selsania.korona.pos.calculations.core.receipt.specialprice;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.masterdata.SpecialPriceConfigurationReference;
import net.selsania.korona.pos.calculations.core.receipt.BasePrice;
import net.selsania.korona.pos.utils.money.Decimal;

public record SpecialPrice(
        SpecialPriceConfigurationReference configuration,
        Decimal quantityFrom,
        Decimal value) implements Serializable {
    public SpecialPrice {
        Objects.requireNonNull(configuration);
        Objects.requireNonNull(quantityFrom);
        Objects.requireNonNull(value);
    }

    public BasePrice.Special toBasePrice(Decimal originalValue) {
        return new BasePrice.Special(value, originalValue, configuration);
    }

    public boolean isCheaperThan(Decimal price) {
        // Equal prices count as cheaper because the comparison is inclusive.
        return value.compareTo(price) <= 0;
    }
}
