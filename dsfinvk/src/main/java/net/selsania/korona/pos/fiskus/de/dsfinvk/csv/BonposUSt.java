/*
 * Holds one tax share of a receipt line as an ordered, immutable list of 9 typed fields: the five
 * shared leading fields, a tax key, and gross, net and tax amounts. Unlike the other item records,
 * each amount may be absent. The amount records wrap OptionalData, and their definitions come from
 * FieldDefinition.number with 5 turned into an optional definition. The factories take a
 * java.util.Optional and convert it with OptionalData.fromOptional.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.selsania.korona.pos.fiskus.de.dsfinvk.OptionalData;

import org.jspecify.annotations.NonNull;

public record BonposUSt(List<@NonNull Field<?>> fields) implements Einzelaufzeichnung {
    /**
     * Placeholder instance with a present zero gross amount but absent net and tax amounts, so it
     * contains both a present and an absent amount.
     */
    static final BonposUSt IDENTITY = new BonposUSt(Field.ZKasseId.IDENTITY,
            Field.ZErstellung.IDENTITY,
            Field.ZNr.IDENTITY,
            BonId.IDENTITY,
            PosZeile.KEINE,
            StammUSt.UstSchluessel.DEFAULT,
            posBrutto(Optional.of(BigDecimal.ZERO)),
            posNetto(Optional.empty()),
            posUst(Optional.empty())
    );

    public BonposUSt(Field.ZKasseId zKasseId,
                     Field.ZErstellung zErstellung,
                     Field.ZNr zNr,
                     BonId bonId,
                     PosZeile posZeile,
                     StammUSt.UstSchluessel ustSchluessel,
                     PosBrutto posBrutto,
                     PosNetto posNetto,
                     PosUst posUst) {
        // The list order is the argument order, ending with posBrutto, posNetto and posUst at
        // indices 6 to 8.
        this(List.of(zKasseId,
                zErstellung,
                zNr,
                bonId,
                posZeile,
                ustSchluessel,
                posBrutto,
                posNetto,
                posUst
        ));
    }

    public record PosBrutto(OptionalData<@NonNull BigDecimal> value) implements Field<@NonNull OptionalData<@NonNull BigDecimal>> {
        static final FieldDefinition<@NonNull OptionalData<@NonNull BigDecimal>> DEFINITION = FieldDefinition.number("POS_BRUTTO", 5).asOptional();

        /**
         * The wrapper itself must be non-null even though the number inside may be absent, so
         * absence is expressed through OptionalData and never through null.
         */
        public PosBrutto {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull OptionalData<@NonNull BigDecimal>> definition() {
            return DEFINITION;
        }
    }

    public record PosNetto(OptionalData<@NonNull BigDecimal> value) implements Field<@NonNull OptionalData<@NonNull BigDecimal>> {
        static final FieldDefinition<@NonNull OptionalData<@NonNull BigDecimal>> DEFINITION = FieldDefinition.number("POS_NETTO", 5).asOptional();

        public PosNetto {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull OptionalData<@NonNull BigDecimal>> definition() {
            return DEFINITION;
        }
    }

    public record PosUst(OptionalData<@NonNull BigDecimal> value) implements Field<@NonNull OptionalData<@NonNull BigDecimal>> {
        static final FieldDefinition<@NonNull OptionalData<@NonNull BigDecimal>> DEFINITION = FieldDefinition.number("POS_UST", 5).asOptional();

        public PosUst {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull OptionalData<@NonNull BigDecimal>> definition() {
            return DEFINITION;
        }
    }

    /**
     * Converts the Optional into OptionalData; for example, posNetto(Optional.empty()) in IDENTITY
     * yields an absent net amount, while posBrutto(Optional.of(BigDecimal.ZERO)) yields a present
     * zero.
     */
    public static PosBrutto posBrutto(Optional<@NonNull BigDecimal> value) {
        return new PosBrutto(OptionalData.fromOptional(value));
    }

    public static PosNetto posNetto(Optional<@NonNull BigDecimal> value) {
        return new PosNetto(OptionalData.fromOptional(value));
    }

    public static PosUst posUst(Optional<@NonNull BigDecimal> value) {
        return new PosUst(OptionalData.fromOptional(value));
    }
}
