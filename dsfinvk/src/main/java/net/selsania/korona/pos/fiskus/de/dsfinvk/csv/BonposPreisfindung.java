/*
 * Holds one price component of a receipt line as an ordered, immutable list of 10 typed fields:
 * the five shared leading fields, a component kind, a tax key, and gross, net and tax amounts. The
 * amount records reject null and report a definition built with FieldDefinition.number and 5. The
 * factories only wrap a BigDecimal.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

public record BonposPreisfindung(List<@NonNull Field<?>> fields) implements Einzelaufzeichnung {
    /**
     * Placeholder instance: GRUNDPREIS, the default tax key and zero for all three amounts.
     */
    static final BonposPreisfindung IDENTITY = new BonposPreisfindung(Field.ZKasseId.IDENTITY,
            Field.ZErstellung.IDENTITY,
            Field.ZNr.IDENTITY,
            Einzelaufzeichnung.BonId.IDENTITY,
            Einzelaufzeichnung.PosZeile.KEINE,
            Typ.GRUNDPREIS,
            StammUSt.UstSchluessel.DEFAULT,
            pfBrutto(BigDecimal.ZERO),
            pfNetto(BigDecimal.ZERO),
            pfUst(BigDecimal.ZERO)
    );

    public BonposPreisfindung(Field.ZKasseId zKasseId,
                              Field.ZErstellung zErstellung,
                              Field.ZNr zNr,
                              BonId bonId,
                              PosZeile posZeile,
                              Typ typ,
                              StammUSt.UstSchluessel ustSchluessel,
                              PfBrutto pfBrutto,
                              PfNetto pfNetto,
                              PfUst pfUst) {
        // The list order is the argument order, with typ at index 5 and pfUst last at index 9.
        this(List.of(zKasseId,
                zErstellung,
                zNr,
                bonId,
                posZeile,
                typ,
                ustSchluessel,
                pfBrutto,
                pfNetto,
                pfUst
        ));
    }

    /**
     * Codes written through value() and toString(): GRUNDPREIS gives "base_amount", RABATT
     * "discount" and ZUSCHLAG "extra_amount". Unlike Inhaus there is no empty constant, so a Typ
     * field always carries one of these three codes.
     */
    public enum Typ implements Field.EnumField<@NonNull String> {
        GRUNDPREIS("base_amount"),
        RABATT("discount"),
        ZUSCHLAG("extra_amount");
        /**
         * Built with FieldDefinition.string and three arguments, whereas the flag enums in Bonpos
         * use FieldDefinition.flag.
         */
        private static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("TYP", 20, "");
        private final String value;

        Typ(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }

        @Override
        public String value() {
            return value;
        }
    }

    /**
     * Null amounts fail here with NullPointerException; zero is allowed and is what IDENTITY uses.
     */
    public record PfBrutto(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("PF_BRUTTO", 5);

        public PfBrutto {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public record PfNetto(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("PF_NETTO", 5);

        public PfNetto {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public record PfUst(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("PF_UST", 5);

        public PfUst {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    /**
     * The factories only call the constructors, so pfBrutto(null) throws the same
     * NullPointerException.
     */
    public static PfBrutto pfBrutto(BigDecimal value) {
        return new PfBrutto(value);
    }

    public static PfNetto pfNetto(BigDecimal value) {
        return new PfNetto(value);
    }

    public static PfUst pfUst(BigDecimal value) {
        return new PfUst(value);
    }
}
