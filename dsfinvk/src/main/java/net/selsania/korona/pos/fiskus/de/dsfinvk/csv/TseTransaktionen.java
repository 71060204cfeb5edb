/*
 * Models one CSV line of TSE transaction data as thirteen ordered fields. The leading ZKasseId,
 * ZErstellung and ZNr columns are followed by a BonId taken from Einzelaufzeichnung and a TseId
 * taken from StammTse, so this line shares those column types with other lines. The signature
 * column uses Field.TseTaSig. The thirteen-argument constructor sets the column order via List.of,
 * and the static factories wrap raw values. Each local column record rejects null and returns a
 * shared FieldDefinition.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;

import org.jspecify.annotations.NonNull;

/**
 * TSE-Transaktionen.
 */
public record TseTransaktionen(List<@NonNull Field<?>> fields) implements Stammdaten {
    /**
     * Filled-in instance with a zero transaction number and signature counter and
     * DateTimeData.EPOCH for both start and end. The process type, error and process data columns
     * hold empty strings, and the columns of other types use their IDENTITY or ZERO constants.
     */
    static final TseTransaktionen IDENTITY = new TseTransaktionen(
        Field.ZKasseId.IDENTITY,
        Field.ZErstellung.IDENTITY,
        Field.ZNr.IDENTITY,
        Einzelaufzeichnung.BonId.IDENTITY,
        StammTse.TseId.ZERO,
        tseTanr(0L),
        tseTaStart(DateTimeData.EPOCH),
        tseTaEnde(DateTimeData.EPOCH),
        tseTaVorgangsart(""),
        tseTaSigz(0L),
        Field.TseTaSig.IDENTITY,
        tseTaFehler(""),
        tseTaVorgangsdaten(""));

    public TseTransaktionen(Field.ZKasseId zKasseId,
        Field.ZErstellung zErstellung,
        Field.ZNr zNr,
        Einzelaufzeichnung.BonId bonId,
        StammTse.TseId tseId,
        TseTanr tseTanr,
        TseTaStart tseTaStart,
        TseTaEnde tseTaEnde,
        TseTaVorgangsart tseTaVorgangsart,
        TseTaSigz tseTaSigz,
        Field.TseTaSig tseTaSig,
        TseTaFehler tseTaFehler,
        TseTaVorgangsdaten tseTaVorgangsdaten)
    {
        // Column order follows List.of here, with bonId and tseId placed between ZNr and the
        // transaction number. List.of throws NullPointerException on a null argument and returns
        // an unmodifiable list.
        this(List.of(zKasseId,
            zErstellung,
            zNr,
            bonId,
            tseId,
            tseTanr,
            tseTaStart,
            tseTaEnde,
            tseTaVorgangsart,
            tseTaSigz,
            tseTaSig,
            tseTaFehler,
            tseTaVorgangsdaten));
    }

    public static TseTaEnde tseTaEnde(DateTimeData tseTaEnde) {
        return new TseTaEnde(tseTaEnde);
    }

    public static TseTaFehler tseTaFehler(String tseTaFehler) {
        return new TseTaFehler(tseTaFehler);
    }

    public static TseTanr tseTanr(long tseTanr) {
        // Boxes the primitive into the Long held by TseTanr, so this factory cannot produce a null
        // value.
        return new TseTanr(tseTanr);
    }

    public static Field.TseTaSig tseTaSig(Base64Data tseTaSig) {
        // Builds the signature column from Field.TseTaSig, the type the constructor expects in
        // that position.
        return new Field.TseTaSig(tseTaSig);
    }

    public static TseTaSigz tseTaSigz(long tseTaSigz) {
        return new TseTaSigz(tseTaSigz);
    }

    public static TseTaStart tseTaStart(DateTimeData tseTaStart) {
        return new TseTaStart(tseTaStart);
    }

    public static TseTaVorgangsart tseTaVorgangsart(String tseTaVorgangsart) {
        return new TseTaVorgangsart(tseTaVorgangsart);
    }

    public static TseTaVorgangsdaten tseTaVorgangsdaten(String tseTaVorgangsdaten) {
        return new TseTaVorgangsdaten(tseTaVorgangsdaten);
    }

    /**
     * TSE_TA_ENDE Datum des Endes der Transaktion.
     */
    public record TseTaEnde(DateTimeData value) implements Field<@NonNull DateTimeData> {
        /**
         * Start and end both use FieldDefinition.dateTime, which takes the column name and no
         * further argument.
         */
        static final FieldDefinition<@NonNull DateTimeData> DEFINITION =
            FieldDefinition.dateTime("TSE_TA_ENDE");

        public TseTaEnde {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull DateTimeData> definition() {
            return DEFINITION;
        }
    }

    /**
     * TSE_TA_FEHLER Fehlertext zur Transaktion.
     */
    public record TseTaFehler(String value) implements Field<@NonNull String> {
        /**
         * The error text column uses 200 with its name. An empty string, as in IDENTITY, passes
         * the null check.
         */
        static final FieldDefinition<@NonNull String> DEFINITION =
            FieldDefinition.string("TSE_TA_FEHLER", 200);

        public TseTaFehler {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * TSE_TANR Transaktionsnummer der TSE.
     */
    public record TseTanr(Long value) implements Field<@NonNull Long> {
        /**
         * The transaction number and signature counter are Long number columns defined by name
         * alone, unlike UST_SATZ.
         */
        static final FieldDefinition<@NonNull Long> DEFINITION = FieldDefinition.number("TSE_TANR");

        public TseTanr {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull Long> definition() {
            return DEFINITION;
        }
    }

    /**
     * TSE_TA_SIGZ Signaturzähler der TSE.
     */
    public record TseTaSigz(Long value) implements Field<@NonNull Long> {
        static final FieldDefinition<@NonNull Long> DEFINITION = FieldDefinition.number("TSE_TA_SIGZ");

        public TseTaSigz {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull Long> definition() {
            return DEFINITION;
        }
    }

    /**
     * TSE_TA_START Datum des Starts der Transaktion.
     */
    public record TseTaStart(DateTimeData value) implements Field<@NonNull DateTimeData> {
        static final FieldDefinition<@NonNull DateTimeData> DEFINITION =
            FieldDefinition.dateTime("TSE_TA_START");

        public TseTaStart {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull DateTimeData> definition() {
            return DEFINITION;
        }
    }

    /**
     * TSE_TA_VORGANGSART Vorgangsart der Transaktion.
     */
    public record TseTaVorgangsart(String value) implements Field<@NonNull String> {
        static final FieldDefinition<@NonNull String> DEFINITION =
            FieldDefinition.string("TSE_TA_VORGANGSART", 30);

        public TseTaVorgangsart {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * TSE_TA_VORGANGSDATEN Vorgangsdaten der Transaktion.
     */
    public record TseTaVorgangsdaten(String value) implements Field<@NonNull String> {
        /**
         * Process data has the largest string definition in this line, 1000, compared with 30 for
         * the process type.
         */
        static final FieldDefinition<@NonNull String> DEFINITION =
            FieldDefinition.string("TSE_TA_VORGANGSDATEN", 1000);

        public TseTaVorgangsdaten {
            // requireNonNull runs in the compact constructor before assignment, so value is never
            // null. Emptiness is not checked.
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }
}
