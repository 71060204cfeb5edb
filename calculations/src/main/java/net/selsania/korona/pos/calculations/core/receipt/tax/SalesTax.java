/*
 * Holds one sales tax from master data with its dated rates, and turns it into a TaxDefinition for
 * a given level and moment. rateAt picks, among the rates already valid on that date, the one with
 * the latest validFrom, and falls back to Decimal.ZERO when none applies. toDefinition copies the
 * identifier, reference and inclusion flag together with that rate, and SalesTaxList passes the
 * result on to the tax rule builder.
 */
package net.selsania.korona.pos.calculations.core.receipt.tax;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference;
import net.selsania.korona.pos.calculations.core.masterdata.SalesTaxReference;
import net.selsania.korona.pos.calculations.core.receipt.MasterDataObject;
import net.selsania.korona.pos.utils.money.Decimal;

/**
 * Sales tax master data
 */
public record SalesTax(
        Object identifier,
        SalesTaxReference reference,
        boolean included,
        EconomicZoneReference economicZone,
        Collection<Rate> rates
) implements MasterDataObject<SalesTaxReference>, Serializable {

    public record Rate(Decimal value, LocalDate validFrom) implements Serializable {

        public Rate {
            Objects.requireNonNull(value);
            Objects.requireNonNull(validFrom);
        }
        /**
         * A rate built this way is valid from LocalDate.MIN, so it matches every time.
         */
        public Rate(Decimal value) {
            this(value, LocalDate.MIN);
        }

        /**
         * Compares only the local date of the time in its own offset, so a rate that starts on the
         * same day already matches.
         */
        public boolean matches(OffsetDateTime time) {
            return !validFrom.isAfter(time.toLocalDate());
        }
    }

    public SalesTax {
        Objects.requireNonNull(identifier);
        Objects.requireNonNull(reference);
        Objects.requireNonNull(economicZone);
        // Makes an unmodifiable copy; List.copyOf throws on a null collection or a null element.
        rates = List.copyOf(rates);
    }

    public boolean matches(EconomicZoneReference otherEconomicZone) {
        return this.economicZone.equals(otherEconomicZone);
    }

    /**
     * Example: rate x valid from day A and rate y from a later day B. A time on or after B yields
     * y, a time between A and B yields x, and a time before A yields zero.
     */
    public Decimal rateAt(OffsetDateTime time) {
        return rates.stream()
                .filter(rate -> rate.matches(time))
                .max(Comparator.comparing(Rate::validFrom))
                .map(Rate::value)
                .orElse(Decimal.ZERO);
    }

    public TaxDefinition toDefinition(int level, OffsetDateTime time) {
        return new TaxDefinition(
                identifier,
                reference,
                level,
                included,
                rateAt(time)
        );
    }
}
