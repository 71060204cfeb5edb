/*
 * Chooses which figure of a TaxedPrice a discount applies to: DEFAULT reads value(), GROSS reads
 * gross() and NET reads net(). Each constant stores its getter, which ofPrice applies.
 */
package net.selsania.korona.pos.calculations.core.receipt.discount;

import java.util.function.Function;

import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.TaxedPrice;

import org.jspecify.annotations.NonNull;

public enum DiscountableValueType {

    DEFAULT(TaxedPrice::value),
    GROSS(TaxedPrice::gross),
    NET(TaxedPrice::net);

    private final Function<@NonNull TaxedPrice<?>, @NonNull Decimal> getter;

    DiscountableValueType(Function<@NonNull TaxedPrice<?>, @NonNull Decimal> getter) {
        this.getter = getter;
    }

    public Decimal ofPrice(TaxedPrice<@NonNull ?> taxed) {
        return getter.apply(taxed);
    }

}
