/*
 * Holds one receipt's turnover for one tax key as gross, net and tax amounts. These follow the
 * four shared identity columns and the UstSchluessel from StammUSt, all kept in a fixed-order
 * immutable list. Each amount is a BigDecimal wrapper with a package-private shared definition.
 * IDENTITY is a baseline row with the default tax key and zero amounts.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import static java.util.Objects.requireNonNull;

import java.math.BigDecimal;
import java.util.List;

import org.jspecify.annotations.NonNull;

/**
 * Bon-Kopf-Umsatzsteuer enthält alle weiteren aggregierten Umsätze je Bon
 */
public record BonkopfUSt(List<@NonNull Field<?>> fields) implements Einzelaufzeichnung {
    /**
     * Bruttoumsatz
     */
    public record BonBrutto(BigDecimal value) implements Field<@NonNull BigDecimal> {
        /**
         * All three amounts in this record pass 5 to FieldDefinition.number, where UMS_BRUTTO in
         * Bonkopf passes 2.
         */
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("BON_BRUTTO", 5);

        public BonBrutto {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public static BonBrutto bonBrutto(BigDecimal value) {
        return new BonBrutto(value);
    }

    /**
     * Nettoumsatz
     */
    public record BonNetto(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("BON_NETTO", 5);

        public BonNetto {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public static BonNetto bonNetto(BigDecimal value) {
        return new BonNetto(value);
    }

    /**
     * Umsatzsteuer
     */
    public record BonUst(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("BON_UST", 5);

        /**
         * Only null is rejected. Nothing in this record ties BonBrutto to BonNetto plus BonUst, so
         * keeping the three amounts consistent is up to the caller.
         */
        public BonUst {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public static BonUst bonUst(BigDecimal value) {
        return new BonUst(value);
    }

    /**
     * Uses StammUSt.UstSchluessel.DEFAULT as the tax key and BigDecimal.ZERO for all three
     * amounts.
     */
    static final BonkopfUSt IDENTITY = new BonkopfUSt(
            Field.ZKasseId.IDENTITY,
            Field.ZErstellung.IDENTITY,
            Field.ZNr.IDENTITY,
            BonId.IDENTITY,
            StammUSt.UstSchluessel.DEFAULT,
            bonBrutto(BigDecimal.ZERO),
            bonNetto(BigDecimal.ZERO),
            bonUst(BigDecimal.ZERO)
    );

    public BonkopfUSt(
            Field.ZKasseId zKasseId,
            Field.ZErstellung zErstellung,
            Field.ZNr zNr,
            BonId bonId,
            StammUSt.UstSchluessel ustSchluessel,
            BonBrutto bonBrutto,
            BonNetto bonNetto,
            BonUst bonUst
    ) {
        // Argument order becomes list order: the identity columns, the tax key, then gross, net
        // and tax. List.of throws NullPointerException if any of them is null.
        this(List.of(
                zKasseId,
                zErstellung,
                zNr,
                bonId,
                ustSchluessel,
                bonBrutto,
                bonNetto,
                bonUst
        ));
    }
}
