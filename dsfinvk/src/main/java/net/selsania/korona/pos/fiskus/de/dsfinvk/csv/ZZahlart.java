/*
 * Builds one CSV row of the closing's per-payment-type evaluation as an immutable, ordered list of
 * fields. The row holds the shared register, creation and Z-number fields, then payment type,
 * payment name and amount. The nested name and amount records reject null values and return shared
 * FieldDefinition constants.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.ZahlartTyp;

import org.jspecify.annotations.NonNull;

/**
 * Auswertungen zu Zahlungsarten.
 */
public record ZZahlart(List<@NonNull Field<?>> fields) implements Kassenabschluss {

    public static record ZahlartName(String value) implements Field<@NonNull String> {
        /**
         * A string definition with the parameter 60; the constructor itself only checks for null
         * and does not check the length.
         */
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("ZAHLART_NAME", 60);
        /**
         * Holds an empty name; by record equality it equals the name that IDENTITY builds with
         * zahlartName("").
         */
        static final ZahlartName EMPTY = new ZahlartName("");

        public ZahlartName {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static record ZZahlartBetrag(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("Z_ZAHLART_BETRAG", 2);

        public ZZahlartBetrag {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    /**
     * Default row: payment type KEINE, an empty name and a zero amount.
     */
    static final ZZahlart IDENTITY = new ZZahlart(
        Field.ZKasseId.IDENTITY,
        Field.ZErstellung.IDENTITY,
        Field.ZNr.IDENTITY,
        Field.zahlartTyp(ZahlartTyp.KEINE), zahlartName(""), zZahlartBetrag(BigDecimal.ZERO)
    );

    /**
     * The order of the arguments is the column order; passing a null throws NullPointerException
     * from List.of.
     */
    public ZZahlart(Field.ZKasseId zkasseId, Field.ZErstellung zerstellung, Field.ZNr znr, Field.ZahlartTypField zahlarttyp, ZahlartName zahlartname, ZZahlartBetrag zzahlartbetrag) {
        this(List.of(zkasseId, zerstellung, znr, zahlarttyp, zahlartname, zzahlartbetrag));
    }

    public static ZahlartName zahlartName(String value) {
        return new ZahlartName(value);
    }

    public static ZZahlartBetrag zZahlartBetrag(BigDecimal value) {
        return new ZZahlartBetrag(value);
    }
}
