/*
 * Holds one line item of a receipt as an ordered, immutable list of 21 typed field objects, each
 * pairing a value with a shared static definition. The long constructor fixes the order, starting
 * with the five fields every sibling record in this package also begins with (ZKasseId,
 * ZErstellung, ZNr, BonId, PosZeile) and ending with quantity-related values. Every value-carrying
 * record rejects null in its compact constructor. The static factories at the end only wrap their
 * argument, so a caller builds each field first and then passes all of them in order.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.GvTyp;

import org.jspecify.annotations.NonNull;

/**
 * The canonical constructor accepts any list as given; only the 21-argument constructor guarantees
 * the count and order of fields. Equality compares the list contents, since records derive equals
 * from their components.
 */
public record Bonpos(List<@NonNull Field<?>> fields) implements Einzelaufzeichnung {
    /**
     * Package-private instance filled with placeholder values: empty strings for text fields,
     * BigDecimal.ZERO for numbers, UNDEFINIERT for both flags, GvTyp.UMSATZ, and the IDENTITY or
     * KEINE constants of the shared fields. It is built in field order like any other row, so each
     * position holds the same field type as in a real row.
     */
    static final Bonpos IDENTITY = new Bonpos(Field.ZKasseId.IDENTITY, Field.ZErstellung.IDENTITY,
            Field.ZNr.IDENTITY,
            Einzelaufzeichnung.BonId.IDENTITY,
            Einzelaufzeichnung.PosZeile.KEINE,
            gutscheinNr(""),
            artikeltext(""),
            posTerminalId(""),
            Field.gvTyp(GvTyp.UMSATZ),
            Field.GvName.IDENTITY,
            Inhaus.UNDEFINIERT,
            PStorno.UNDEFINIERT,
            StammAgenturen.AgenturId.KEIN_ARGENTURBEZUG,
            artNr(""),
            gtin(""),
            warengrId(""),
            warengr(""),
            menge(BigDecimal.ZERO),
            faktor(BigDecimal.ZERO),
            einheit(""),
            stkBr(BigDecimal.ZERO)
    );

    /**
     * Each parameter has its own type, so swapping two text fields such as artNr and gtin is a
     * compile error rather than a silently shifted position. List.of throws NullPointerException
     * for any null argument and yields an unmodifiable list.
     */
    public Bonpos(Field.ZKasseId zKasseId,
                  Field.ZErstellung zErstellung,
                  Field.ZNr zNr,
                  BonId bonId,
                  PosZeile posZeile,
                  GutscheinNr gutscheinNr,
                  Artikeltext artikeltext,
                  PosTerminalId posTerminalId,
                  Field.GvTypField gvTyp,
                  Field.GvName gvName,
                  Inhaus inhaus,
                  PStorno pStorno,
                  StammAgenturen.AgenturId agenturId,
                  ArtNr artNr,
                  Gtin gtin,
                  WarengrId warengrId,
                  Warengr warengr,
                  Menge menge,
                  Faktor faktor,
                  Einheit einheit,
                  StkBr stkBr) {
        // The list order is the argument order: index 0 is zKasseId and index 20 is stkBr, and
        // reordering here reorders fields() for every row.
        this(List.of(zKasseId,
                zErstellung,
                zNr,
                bonId,
                posZeile,
                gutscheinNr,
                artikeltext,
                posTerminalId,
                gvTyp,
                gvName,
                inhaus,
                pStorno,
                agenturId,
                artNr,
                gtin,
                warengrId,
                warengr,
                menge,
                faktor,
                einheit,
                stkBr
        ));
    }

    /**
     * Fixed codes: AUSSERHAUSVERKAUF gives "0", INHAUSVERKAUF gives "1" and UNDEFINIERT gives an
     * empty string.
     */
    public enum Inhaus implements Field.EnumField<@NonNull String> {
        AUSSERHAUSVERKAUF("0"),
        INHAUSVERKAUF("1"),
        UNDEFINIERT("");
        /**
         * Static, so one definition object serves all constants, in the same way that each record
         * type below holds a single definition for all its instances.
         */
        private static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.flag("INHAUS", "");
        private final String value;

        Inhaus(String value) {
            this.value = value;
        }

        /**
         * Returns the code rather than the constant name, so concatenating INHAUSVERKAUF into text
         * yields "1", not "INHAUSVERKAUF".
         */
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
     * Only two states: POSITIONSSTORNO with code "1" and UNDEFINIERT with an empty code; unlike
     * Inhaus there is no constant for code "0".
     */
    public enum PStorno implements Field.EnumField<@NonNull String> {
        POSITIONSSTORNO("1"),
        UNDEFINIERT("");
        private static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.flag("P_STORNO", "");
        private final String value;

        PStorno(String value) {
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
     * Passes 255 to FieldDefinition.string, the largest size argument among this file's text
     * fields; the others pass 50, except WarengrId with 40.
     */
    public record Artikeltext(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("ARTIKELTEXT", 255);

        /**
         * Rejects null with NullPointerException at construction; an empty string is accepted,
         * which is what IDENTITY uses. Every record below repeats this check.
         */
        public Artikeltext {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public record ArtNr(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("ART_NR", 50);

        public ArtNr {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public record Einheit(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("EINHEIT", 50);

        public Einheit {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * Faktor and Menge use FieldDefinition.quantity with only a name, while StkBr uses
     * FieldDefinition.number with 5; moving a field from one to the other changes which definition
     * it reports.
     */
    public record Faktor(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.quantity("FAKTOR");

        public Faktor {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public record Gtin(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("GTIN", 50);

        public Gtin {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public record GutscheinNr(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("GUTSCHEIN_NR", 50);

        public GutscheinNr {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public record Menge(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.quantity("MENGE");

        public Menge {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public record PosTerminalId(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("POS_TERMINAL_ID", 50);

        public PosTerminalId {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public record StkBr(BigDecimal value) implements Field<@NonNull BigDecimal> {
        static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("STK_BR", 5);

        public StkBr {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public record Warengr(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("WARENGR", 50);

        public Warengr {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * Passes 40 to FieldDefinition.string, unlike the 50 of Warengr.
     */
    public record WarengrId(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("WARENGR_ID", 40);

        public WarengrId {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * The factories only call the matching constructor, so they carry the same null check;
     * IDENTITY calls them with "" and BigDecimal.ZERO.
     */
    public static Artikeltext artikeltext(String value) {
        return new Artikeltext(value);
    }

    public static ArtNr artNr(String value) {
        return new ArtNr(value);
    }

    public static Einheit einheit(String value) {
        return new Einheit(value);
    }

    public static Faktor faktor(BigDecimal value) {
        return new Faktor(value);
    }

    public static Gtin gtin(String value) {
        return new Gtin(value);
    }

    public static GutscheinNr gutscheinNr(String value) {
        return new GutscheinNr(value);
    }

    public static Menge menge(BigDecimal value) {
        return new Menge(value);
    }

    public static PosTerminalId posTerminalId(String value) {
        return new PosTerminalId(value);
    }

    public static StkBr stkBr(BigDecimal value) {
        return new StkBr(value);
    }

    public static Warengr warengr(String value) {
        return new Warengr(value);
    }

    public static WarengrId warengrId(String value) {
        return new WarengrId(value);
    }
}
