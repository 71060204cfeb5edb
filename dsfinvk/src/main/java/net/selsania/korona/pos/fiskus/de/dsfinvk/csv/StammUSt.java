/*
 * Models one CSV line of Umsatzsteuer rate master data as six ordered fields: ZKasseId,
 * ZErstellung, ZNr, the tax key, the rate and a description. The six-argument constructor sets the
 * column order via List.of, and the factories wrap raw values. Each column record rejects null and
 * returns its shared FieldDefinition.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Umsatzsteuerschluessel;

import org.jspecify.annotations.NonNull;

/**
 * Stammdaten der Umsatzsteuersätze.
 */
public record StammUSt(List<@NonNull Field<?>> fields) implements Stammdaten {
    /**
     * Filled-in instance with the default tax key, a zero rate and an empty description.
     */
    static final StammUSt IDENTITY = new StammUSt(Field.ZKasseId.IDENTITY,
        Field.ZErstellung.IDENTITY,
        Field.ZNr.IDENTITY,
        UstSchluessel.DEFAULT,
        StammUSt.ustSatz(BigDecimal.ZERO),
        StammUSt.ustBeschr(""));

    public StammUSt(Field.ZKasseId zKasseId,
        Field.ZErstellung zErstellung,
        Field.ZNr zNr,
        UstSchluessel ustSchluessel,
        UstSatz ustSatz,
        UstBeschr ustBeschr)
    {
        // List.of gives the column order, rejects null arguments and yields an unmodifiable list.
        this(List.of(zKasseId, zErstellung, zNr, ustSchluessel, ustSatz, ustBeschr));
    }

    public static UstBeschr ustBeschr(String ustBeschr) {
        return new UstBeschr(ustBeschr);
    }

    public static UstSatz ustSatz(BigDecimal ustSatz) {
        return new UstSatz(ustSatz);
    }

    public static UstSchluessel ustSchluessel(Umsatzsteuerschluessel ustSchluessel) {
        return new UstSchluessel(ustSchluessel);
    }

    /**
     * UST_BESCHR Beschreibung des Umsatzsteuersatzes.
     */
    public record UstBeschr(String value) implements Field<@NonNull String> {
        /**
         * The description column is defined with 55 alongside its name.
         */
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("UST_BESCHR", 55);

        public UstBeschr {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * UST_SATZ Umsatzsteuersatz.
     */
    public record UstSatz(BigDecimal value) implements Field<@NonNull BigDecimal> {
        /**
         * Number definition given 2 alongside the name, unlike the Long columns of the TSE lines,
         * whose number definitions take the name only.
         */
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("UST_SATZ", 2);

        public UstSatz {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    /**
     * UST_SCHLUESSEL Umsatzsteuerschlüssel.
     */
    public record UstSchluessel(Umsatzsteuerschluessel value) implements Field<@NonNull Umsatzsteuerschluessel> {
        static final FieldDefinition<@NonNull Umsatzsteuerschluessel> DEFINITION =
            FieldDefinition.umsatzsteuerschluessel("UST_SCHLUESSEL");
        /**
         * Wraps Umsatzsteuerschluessel.DEFAULT and serves as the key column of IDENTITY.
         */
        static final UstSchluessel DEFAULT = new UstSchluessel(Umsatzsteuerschluessel.DEFAULT);

        public UstSchluessel {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull Umsatzsteuerschluessel> definition() {
            return DEFINITION;
        }
    }
}
