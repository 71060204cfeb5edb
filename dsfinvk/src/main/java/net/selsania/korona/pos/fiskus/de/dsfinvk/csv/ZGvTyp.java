/*
 * Builds one CSV row of the closing's evaluation per business-case type as an immutable, ordered
 * list of fields. The ten-argument constructor fixes the column order, with gross, net and tax
 * amounts last. Each nested amount record wraps a non-null BigDecimal and returns one shared
 * numeric FieldDefinition. IDENTITY gives a default row.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.GvTyp;

import org.jspecify.annotations.NonNull;

/**
 * Auswertungen zu Geschäftsvorfalltypen.
 */
public record ZGvTyp(List<@NonNull Field<?>> fields) implements Kassenabschluss {

    public static record ZUmsBrutto(BigDecimal value) implements Field<@NonNull BigDecimal> {
        /**
         * Kept as a static constant so every instance returns the same definition, with one column
         * name and numeric parameter for all rows.
         */
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("Z_UMS_BRUTTO", 5);

        /**
         * A null amount throws NullPointerException here, so a row never holds a missing value;
         * the sibling amount records repeat this check.
         */
        public ZUmsBrutto {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public static record ZUmsNetto(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("Z_UMS_NETTO", 5);

        public ZUmsNetto {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public static record ZUst(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("Z_UST", 5);

        public ZUst {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    /**
     * Default row: type UMSATZ, the no-agency constant, the default tax key and zero for all three
     * amounts, with the other columns taken from each field's own IDENTITY constant.
     */
    static final ZGvTyp IDENTITY = new ZGvTyp(
        Field.ZKasseId.IDENTITY,
        Field.ZErstellung.IDENTITY,
        Field.ZNr.IDENTITY,
        Field.gvTyp(GvTyp.UMSATZ),
        Field.GvName.IDENTITY,
        StammAgenturen.AgenturId.KEIN_ARGENTURBEZUG,
        StammUSt.UstSchluessel.DEFAULT, zUmsBrutto(BigDecimal.ZERO), zUmsNetto(BigDecimal.ZERO), zUst(BigDecimal.ZERO)
    );

    /**
     * List.of keeps the arguments in column order, throws NullPointerException on any null, and
     * returns an unmodifiable list.
     */
    public ZGvTyp(Field.ZKasseId zkasseId, Field.ZErstellung zerstellung, Field.ZNr znr, Field.GvTypField gvtyp, Field.GvName gvname, StammAgenturen.AgenturId agenturid, StammUSt.UstSchluessel ustschluessel, ZUmsBrutto zumsbrutto, ZUmsNetto zumsnetto, ZUst zust) {
        this(List.of(zkasseId, zerstellung, znr, gvtyp, gvname, agenturid, ustschluessel, zumsbrutto, zumsnetto, zust));
    }

    public static ZUmsBrutto zUmsBrutto(BigDecimal value) {
        return new ZUmsBrutto(value);
    }

    public static ZUmsNetto zUmsNetto(BigDecimal value) {
        return new ZUmsNetto(value);
    }

    public static ZUst zUst(BigDecimal value) {
        return new ZUst(value);
    }
}
