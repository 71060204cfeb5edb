/*
 * Keeps an immutable list of special prices and picks, among accepted configurations, the tier
 * that applies to a product quantity.
 */
package net.selsania.korona.pos.calculations.core.receipt.specialprice;

import java.io.Serializable;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.selsania.korona.pos.calculations.core.masterdata.SpecialPriceConfigurationReference;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record SpecialPriceList(Collection<@NonNull SpecialPrice> specialPrices) implements Serializable {
    public static final SpecialPriceList EMPTY = new SpecialPriceList();

    public SpecialPriceList {
        // List.copyOf gives an immutable snapshot and rejects null elements, so later changes to
        // the passed collection do not show here.
        specialPrices = List.copyOf(specialPrices);
    }

    public SpecialPriceList(@NonNull SpecialPrice... specialPrices) {
        this(List.of(specialPrices));
    }

    public List<@NonNull SpecialPrice> specialPricesOf(Predicate<@NonNull SpecialPriceConfigurationReference> acceptedConfiguration) {
        return specialPrices.stream()
                .filter(price -> acceptedConfiguration.test(price.configuration()))
                .toList();
    }

    public Optional<@NonNull SpecialPrice> baseUnitPriceBy(
            Predicate<@NonNull SpecialPriceConfigurationReference> acceptedConfiguration,
            Decimal productQuantity
    ) {
        // Keeps tiers whose quantityFrom is at or below the quantity, then prefers the highest
        // threshold and, on equal thresholds, the lowest value; with tiers from 1 at 5.00 and from
        // 10 at 4.50, quantity 12 gets 4.50, quantity 9 gets 5.00 and quantity 0.5 gets none.
        return specialPricesOf(acceptedConfiguration)
                .stream()
                .filter(price -> price.quantityFrom().compareTo(productQuantity) <= 0)
                .sorted(Comparator.comparing(SpecialPrice::quantityFrom)
                        .reversed()
                        .thenComparing(SpecialPrice::value))
                .findFirst();
    }
}
