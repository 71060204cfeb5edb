/*
 * Builds one CSV row of the closing's foreign-currency evaluation as an immutable, ordered list of
 * fields. The first three columns are the same shared register, creation and Z-number fields used
 * by the other closing rows, followed by a currency code and an amount. The two nested records
 * wrap non-null values and return shared FieldDefinition constants.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.CurrencyCode;

import org.jspecify.annotations.NonNull;

/**
 * Fremdwährungen
 */
public record ZWaehrungen(List<@NonNull Field<?>> fields) implements Kassenabschluss {

    public static record ZahlartBetragWaeh(BigDecimal value) implements Field<@NonNull BigDecimal> {
        /**
         * Amount column uses a numeric definition with parameter 2, while the amount columns in
         * ZGvTyp use 5.
         */
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("ZAHLART_BETRAG_WAEH", 2);

        public ZahlartBetragWaeh {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public static record ZahlartWaeh(CurrencyCode value) implements Field<@NonNull CurrencyCode> {
        /**
         * Uses a currency-code definition rather than a string, so this column takes CurrencyCode
         * values.
         */
        static final FieldDefinition<@NonNull CurrencyCode> DEFINITION = FieldDefinition.currencyCode("ZAHLART_WAEH");

        public ZahlartWaeh {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull CurrencyCode> definition() {
            return DEFINITION;
        }
    }

    /**
     * Default row: the currency code EUR with a zero amount.
     */
    static final ZWaehrungen IDENTITY = new ZWaehrungen(
        Field.ZKasseId.IDENTITY,
        Field.ZErstellung.IDENTITY,
        Field.ZNr.IDENTITY,
        zahlartWaeh(CurrencyCode.EUR), zahlartBetragWaeh(BigDecimal.ZERO)
    );

    /**
     * The currency code comes before the amount in the list, and therefore in the row; List.of
     * rejects any null argument.
     */
    public ZWaehrungen(Field.ZKasseId zkasseId, Field.ZErstellung zerstellung, Field.ZNr znr, ZahlartWaeh zahlartwaeh, ZahlartBetragWaeh zahlartbetragwaeh) {
        this(List.of(zkasseId, zerstellung, znr, zahlartwaeh, zahlartbetragwaeh));
    }

    public static ZahlartBetragWaeh zahlartBetragWaeh(BigDecimal value) {
        return new ZahlartBetragWaeh(value);
    }

    public static ZahlartWaeh zahlartWaeh(CurrencyCode value) {
        return new ZahlartWaeh(value);
    }
}
