/*
 * Holds the sales taxes assigned to levels and builds a taxation rule from them for one moment and
 * one economic zone. toTaxationRule keeps only the items whose tax belongs to the zone and
 * resolves each to a TaxDefinition with the rate in force at that time. It then collects the
 * definitions into a TaxExpression rule keyed by level, and each definition supplies its own
 * operation.
 */
package net.selsania.korona.pos.calculations.core.receipt.tax;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference;
import net.selsania.korona.pos.utils.money.tax.TaxExpression;

import org.jspecify.annotations.NonNull;

public record SalesTaxList(List<@NonNull Item> items)  {

    public static final SalesTaxList EMPTY = new SalesTaxList(List.of());

    public record Item(
            int level,
            SalesTax salesTax
    ) implements Serializable {
        public Item {
            Objects.requireNonNull(salesTax);
        }
    }

    /**
     * The varargs form needs at least one item; Stream.of(more) throws if the array itself is
     * null.
     */
    public SalesTaxList(Item first, Item... more) {
        this(Stream.concat(Stream.of(first), Stream.of(more))
                .toList());
    }

    public SalesTaxList {
        items = List.copyOf(items);
    }

    /**
     * Items from other zones are dropped; if none remain, the rule is collected from an empty
     * stream.
     */
    public TaxExpression.Rule<@NonNull TaxDefinition> toTaxationRule(OffsetDateTime time, EconomicZoneReference economicZone) {
        return items.stream()
                .filter(item -> item.salesTax.matches(economicZone))
                .map(item -> item.salesTax.toDefinition(item.level, time))
                .collect(TaxExpression.toRule(TaxDefinition::level, TaxDefinition::toOperation));
    }
}
