/*
 * Holds one additional-information row attached to a receipt line as an ordered, immutable list of
 * 17 typed fields: the five shared leading fields, then article data, quantity, factor and unit, a
 * tax key, and gross, net and tax base prices. Each value record rejects null and returns a static
 * definition from FieldDefinition.string, quantity, number or umsatzsteuerschluessel. The static
 * factories only wrap a value, so rows are built by creating each field and passing all of them to
 * the 17-argument constructor. ZI_ART_NR, ZI_GTIN, ZI_WARENGR_ID, ZI_WARENGR, ZI_MENGE, ZI_FAKTOR
 * and ZI_EINHEIT use the same definition kinds and arguments as ART_NR, GTIN, WARENGR_ID, WARENGR,
 * MENGE, FAKTOR and EINHEIT in Bonpos.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Umsatzsteuerschluessel;

import org.jspecify.annotations.NonNull;

public record BonposZusatzinfo(List<@NonNull Field<?>> fields) implements Einzelaufzeichnung {
    /**
     * Placeholder instance: empty strings for every text field, BigDecimal.ZERO for quantity,
     * factor and all three base prices, and Umsatzsteuerschluessel.DEFAULT as the tax key.
     */
    static final BonposZusatzinfo IDENTITY = new BonposZusatzinfo(Field.ZKasseId.IDENTITY,
            Field.ZErstellung.IDENTITY,
            Field.ZNr.IDENTITY,
            Einzelaufzeichnung.BonId.IDENTITY,
            Einzelaufzeichnung.PosZeile.KEINE,
            ziArtNr(""),
            ziGtin(""),
            ziName(""),
            ziWarengrId(""),
            ziWarengr(""),
            ziMenge(BigDecimal.ZERO),
            ziFaktor(BigDecimal.ZERO),
            ziEinheit(""),
            ziUstSchluessel(Umsatzsteuerschluessel.DEFAULT),
            ziBasispreisBrutto(BigDecimal.ZERO),
            ziBasispreisNetto(BigDecimal.ZERO),
            ziBasispreisUst(BigDecimal.ZERO)
    );

    /**
     * All 17 parameters sit on one line, and their order defines the list order below. Because
     * each parameter has a distinct type, arguments in the wrong order fail to compile. List.of
     * rejects null arguments with NullPointerException.
     */
    public BonposZusatzinfo(Field.ZKasseId zKasseId, Field.ZErstellung zErstellung, Field.ZNr zNr, BonId bonId, PosZeile posZeile, ZiArtNr ziArtNr, ZiGtin ziGtin, ZiName ziName, ZiWarengrId ziWarengrId, ZiWarengr ziWarengr, ZiMenge ziMenge, ZiFaktor ziFaktor, ZiEinheit ziEinheit, ZiUstSchluessel ziUstSchluessel, ZiBasispreisBrutto ziBasispreisBrutto, ZiBasispreisNetto ziBasispreisNetto, ZiBasispreisUst ziBasispreisUst) {
        // Index 5 is ziArtNr and index 16 is ziBasispreisUst, and changing this order changes
        // fields() for every row.
        this(List.of(zKasseId,
                zErstellung,
                zNr,
                bonId,
                posZeile,
                ziArtNr,
                ziGtin,
                ziName,
                ziWarengrId,
                ziWarengr,
                ziMenge,
                ziFaktor,
                ziEinheit,
                ziUstSchluessel,
                ziBasispreisBrutto,
                ziBasispreisNetto,
                ziBasispreisUst
        ));
    }

    /**
     * Passes 50 to FieldDefinition.string, the same as ArtNr in Bonpos. An empty string passes the
     * null check below, as IDENTITY shows.
     */
    public record ZiArtNr(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("ZI_ART_NR", 50);

        public ZiArtNr {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * The three base-price records use FieldDefinition.number with 5, the same as the amounts in
     * BonposPreisfindung, while ZiMenge and ZiFaktor use FieldDefinition.quantity.
     */
    public record ZiBasispreisBrutto(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("ZI_BASISPREIS_BRUTTO", 5);

        /**
         * Only null is checked; zero or negative prices pass unchanged.
         */
        public ZiBasispreisBrutto {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public record ZiBasispreisNetto(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("ZI_BASISPREIS_NETTO", 5);

        public ZiBasispreisNetto {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public record ZiBasispreisUst(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("ZI_BASISPREIS_UST", 5);

        public ZiBasispreisUst {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public record ZiEinheit(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("ZI_EINHEIT", 50);

        public ZiEinheit {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * Uses FieldDefinition.quantity with only a name, like Faktor in Bonpos, so it reports a
     * different kind of definition from the base prices.
     */
    public record ZiFaktor(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.quantity("ZI_FAKTOR");

        public ZiFaktor {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public record ZiGtin(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("ZI_GTIN", 50);

        public ZiGtin {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public record ZiMenge(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.quantity("ZI_MENGE");

        public ZiMenge {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    /**
     * Passes 255 to FieldDefinition.string, as Artikeltext in Bonpos does; the other text fields
     * here pass 50, except ZiWarengrId with 40.
     */
    public record ZiName(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("ZI_NAME", 255);

        public ZiName {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * Wraps an Umsatzsteuerschluessel directly under its own ZI_UST_SCHLUESSEL definition instead
     * of reusing StammUSt.UstSchluessel as BonposUSt and BonposPreisfindung do.
     */
    public record ZiUstSchluessel(Umsatzsteuerschluessel value) implements Field<@NonNull Umsatzsteuerschluessel> {
        static final FieldDefinition<@NonNull Umsatzsteuerschluessel> DEFINITION = FieldDefinition.umsatzsteuerschluessel("ZI_UST_SCHLUESSEL");

        public ZiUstSchluessel {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull Umsatzsteuerschluessel> definition() {
            return DEFINITION;
        }
    }

    public record ZiWarengr(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("ZI_WARENGR", 50);

        public ZiWarengr {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * Passes 40 to FieldDefinition.string, unlike the 50 of ZiWarengr.
     */
    public record ZiWarengrId(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("ZI_WARENGR_ID", 40);

        public ZiWarengrId {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * The factories only call the constructors and add no conversion, so ziArtNr(null) fails with
     * the same NullPointerException as new ZiArtNr(null).
     */
    public static ZiArtNr ziArtNr(String value) {
        return new ZiArtNr(value);
    }

    public static ZiBasispreisBrutto ziBasispreisBrutto(BigDecimal value) {
        return new ZiBasispreisBrutto(value);
    }

    public static ZiBasispreisNetto ziBasispreisNetto(BigDecimal value) {
        return new ZiBasispreisNetto(value);
    }

    public static ZiBasispreisUst ziBasispreisUst(BigDecimal value) {
        return new ZiBasispreisUst(value);
    }

    public static ZiEinheit ziEinheit(String value) {
        return new ZiEinheit(value);
    }

    public static ZiFaktor ziFaktor(BigDecimal value) {
        return new ZiFaktor(value);
    }

    public static ZiGtin ziGtin(String value) {
        return new ZiGtin(value);
    }

    public static ZiMenge ziMenge(BigDecimal value) {
        return new ZiMenge(value);
    }

    public static ZiName ziName(String value) {
        return new ZiName(value);
    }

    /**
     * Takes the key value itself rather than a StammUSt field; IDENTITY passes
     * Umsatzsteuerschluessel.DEFAULT.
     */
    public static ZiUstSchluessel ziUstSchluessel(Umsatzsteuerschluessel value) {
        return new ZiUstSchluessel(value);
    }

    public static ZiWarengr ziWarengr(String value) {
        return new ZiWarengr(value);
    }

    public static ZiWarengrId ziWarengrId(String value) {
        return new ZiWarengrId(value);
    }
}
