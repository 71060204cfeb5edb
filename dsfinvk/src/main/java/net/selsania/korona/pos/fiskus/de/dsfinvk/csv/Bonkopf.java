/*
 * Models one receipt-header row as an ordered list of Field values. Each column is a small nested
 * type that wraps one non-null value and returns a single shared static FieldDefinition naming the
 * column. Callers build the columns through the static factory methods and pass them, in fixed
 * order, to the 23-parameter constructor, which packs them into an immutable List.of and delegates
 * to the canonical record constructor. BonStorno is an enum rather than a record, so only its two
 * constants can exist. IDENTITY assembles one row from the shared identity values and neutral
 * defaults such as empty strings, zero and the epoch.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import static java.util.Objects.requireNonNull;

import java.math.BigDecimal;
import java.util.List;

import net.selsania.korona.pos.fiskus.de.dsfinvk.BonTyp;
import net.selsania.korona.pos.fiskus.de.dsfinvk.CountryCode;
import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;

import org.jspecify.annotations.NonNull;

/**
 * Der Bonkopf enthält alle bonbezogenen, nicht positions- oder zahlungsbezogenen Informationen aus der Transaktion.
 * Auch ein Storno wird hier als ein eigener, weiterer Datensatz gespeichert.
 */
public record Bonkopf(List<@NonNull Field<?>> fields) implements Einzelaufzeichnung {

    /**
     * Name des Bedieners
     */
    public record BedienerName(String value) implements Field<@NonNull String> {
        /**
         * The definition is static, so every BedienerName instance shares it, and definition()
         * returns it whatever the wrapped value is; BedienerId, KundeName, KundeId and KundeTyp
         * hand the same 50 to FieldDefinition.string with their own column names.
         */
        public static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("BEDIENER_NAME", 50);

        /**
         * Compact constructor rejects null with a NullPointerException, so an unknown operator
         * name has to be given as an empty string, as IDENTITY does; the string's length is not
         * checked in this record.
         */
        public BedienerName {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * Static factory used to build the arguments for the long constructor; it only calls the
     * record constructor.
     */
    public static BedienerName bedienerName(String value) {
        return new BedienerName(value);
    }

    /**
     * Ende der Transaktion, ISO 8601 – JJJJMMTThhmmss
     */
    public record BonEnde(DateTimeData value) implements Field<@NonNull DateTimeData> {
        /**
         * BON_ENDE and BON_START both use FieldDefinition.dateTime and hold DateTimeData instead
         * of a preformatted string; the record itself does no formatting.
         */
        public static final FieldDefinition<@NonNull DateTimeData> DEFINITION = FieldDefinition.dateTime("BON_ENDE");

        /**
         * Null is rejected here; nothing in the record checks that BonEnde lies after BonStart.
         */
        public BonEnde {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull DateTimeData> definition() {
            return DEFINITION;
        }
    }

    public static BonEnde bonEnde(DateTimeData value) {
        return new BonEnde(value);
    }

    /**
     * Transaktionsname bzw. Tischnummer
     */
    public record BonName(String value) implements Field<@NonNull String> {
        /**
         * The string column records differ only in column name and in the number passed to
         * FieldDefinition.string; BON_NAME passes 60.
         */
        public static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("BON_NAME", 60);

        /**
         * An empty string is accepted, and IDENTITY relies on that for receipts without a name.
         */
        public BonName {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static BonName bonName(String value) {
        return new BonName(value);
    }

    /**
     * Freier Notiztext zum Bon
     */
    public record BonNotiz(String value) implements Field<@NonNull String> {
        /**
         * BON_NOTIZ passes 255, the largest number among the string columns in this record.
         */
        public static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("BON_NOTIZ", 255);

        public BonNotiz {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static BonNotiz bonNotiz(String value) {
        return new BonNotiz(value);
    }

    /**
     * Fortlaufende Nr. in der TSE. Pflicht beim Übertragen in digitale Schnittstelle, Default: BON_ID des Vorgangs
     */
    public record BonNr(String value) implements Field<@NonNull String> {
        /**
         * The receipt number is kept as a String, not a number, so leading zeros or non-digit
         * characters pass through unchanged; IDENTITY stores "0".
         */
        public static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("BON_NR", 20);

        public BonNr {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static BonNr bonNr(String value) {
        return new BonNr(value);
    }

    /**
     * Start der Transaktion, ISO 8601 – JJJJMMTTHHmmss
     */
    public record BonStart(DateTimeData value) implements Field<@NonNull DateTimeData> {
        /**
         * Shares the dateTime kind with BonEnde; both columns are set to DateTimeData.EPOCH in
         * IDENTITY.
         */
        public static final FieldDefinition<@NonNull DateTimeData> DEFINITION = FieldDefinition.dateTime("BON_START");

        public BonStart {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull DateTimeData> definition() {
            return DEFINITION;
        }
    }

    public static BonStart bonStart(DateTimeData value) {
        return new BonStart(value);
    }

    /**
     * Geschäftsfall = Storno: 1, Geschäftsfall <> Storno: 0
     */
    public enum BonStorno implements Field.EnumField<@NonNull String> {

        /**
         * The string passed to each constant is what value() and toString() return, so BON_STORNO
         * yields "1" and KEIN_STORNO yields "0".
         */
        BON_STORNO("1"),
        KEIN_STORNO("0");

        /**
         * This definition is private, unlike the public DEFINITION constants of the record
         * columns, so other code can reach it only through definition(). The flag's second
         * argument "0" equals KEIN_STORNO's value.
         */
        private static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.flag("BON_STORNO", "0");

        private final String value;

        BonStorno(String value) {
            this.value = value;
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }

        /**
         * Returning the raw flag instead of the constant name means that string concatenation or
         * String.valueOf gives "1" or "0", not "BON_STORNO".
         */
        @Override
        public String toString() {
            return value;
        }

        @Override
        public String value() {
            return value;
        }
    }

    /**
     * Maps a boolean onto the enum: true gives BON_STORNO ("1") and false gives KEIN_STORNO ("0").
     * The same two constants are reused, so nothing is allocated.
     */
    public static BonStorno bonStorno(boolean value) {
        return value ? BonStorno.BON_STORNO : BonStorno.KEIN_STORNO;
    }

    /**
     * Transaktions-Typ (Tabelle std_btyp)
     */
    public record BonTypField(BonTyp value) implements Field<@NonNull BonTyp> {
        /**
         * The second argument, BonTyp.BELEG, is also the value IDENTITY puts into this column.
         */
        public static final FieldDefinition<@NonNull BonTyp> DEFINITION = FieldDefinition.type("BON_TYP", BonTyp.BELEG);

        public BonTypField {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BonTyp> definition() {
            return DEFINITION;
        }
    }

    /**
     * Named bonTyp rather than bonTypField, matching the column it builds.
     */
    public static BonTypField bonTyp(BonTyp value){
        return new BonTypField(value);
    }

    /**
     * ID des Bedieners
     */
    public record BedienerId(String value) implements Field<@NonNull String> {
        public static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("BEDIENER_ID", 50);

        public BedienerId {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static BedienerId bedienerId(String value) {
        return new BedienerId(value);
    }

    /**
     * Bruttoumsatz
     */
    public record UmsBrutto(BigDecimal value) implements Field<@NonNull BigDecimal> {
        /**
         * UMS_BRUTTO passes 2 to FieldDefinition.number, whereas the per-tax-key amounts in
         * BonkopfUSt pass 5.
         */
        public static final FieldDefinition<@NonNull BigDecimal> DEFINITION = FieldDefinition.number("UMS_BRUTTO", 2);

        /**
         * Only null is rejected. Zero and negative amounts pass, and IDENTITY uses
         * BigDecimal.ZERO.
         */
        public UmsBrutto {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull BigDecimal> definition() {
            return DEFINITION;
        }
    }

    public static UmsBrutto umsBrutto(BigDecimal value) {
        return new UmsBrutto(value);
    }


    /**
     * Name Kunde
     */
    public record KundeName(String value) implements Field<@NonNull String> {
        public static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("KUNDE_NAME", 50);

        public KundeName {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static KundeName kundeName(String value) {
        return new KundeName(value);
    }

    /**
     * ID Kunde
     */
    public record KundeId(String value) implements Field<@NonNull String> {
        public static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("KUNDE_ID", 50);

        public KundeId {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static KundeId kundeId(String value) {
        return new KundeId(value);
    }

    /**
     * Bezeichnung der Kundenart, ohne Typenangabe, frei wählbar (z.B.: Firma, Privat/Endkunde, VIP)
     */
    public record KundeTyp(String value) implements Field<@NonNull String> {
        public static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("KUNDE_TYP", 50);

        public KundeTyp {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static KundeTyp kundeTyp(String value) {
        return new KundeTyp(value);
    }

    /**
     * Strasse und Hausnummer
     */
    public record KundeStrasse(String value) implements Field<@NonNull String> {
        public static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("KUNDE_STRASSE", 60);

        public KundeStrasse {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static KundeStrasse kundeStrasse(String value) {
        return new KundeStrasse(value);
    }

    /**
     * Postleitzahl
     */
    public record KundePlz(String value) implements Field<@NonNull String> {
        /**
         * The postal code is kept as a String, so leading zeros survive; KUNDE_PLZ passes 10.
         */
        public static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("KUNDE_PLZ", 10);

        public KundePlz {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static KundePlz kundePlz(String value) {
        return new KundePlz(value);
    }

    /**
     * Ort
     */
    public record KundeOrt(String value) implements Field<@NonNull String> {
        /**
         * KUNDE_ORT passes 62 to FieldDefinition.string.
         */
        public static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("KUNDE_ORT", 62);

        public KundeOrt {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static KundeOrt kundeOrt(String value) {
        return new KundeOrt(value);
    }

    /**
     * Land, DE
     */
    public record KundeLand(CountryCode value) implements Field<@NonNull CountryCode> {
        /**
         * KUNDE_LAND is typed as CountryCode through FieldDefinition.countryCode, so a free-text
         * country cannot be stored here; IDENTITY uses CountryCode.DEU.
         */
        public static final FieldDefinition<@NonNull CountryCode> DEFINITION = FieldDefinition.countryCode("KUNDE_LAND");

        /**
         * A missing country cannot be expressed as null or an empty value, so callers without
         * customer data must still pass a CountryCode.
         */
        public KundeLand {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull CountryCode> definition() {
            return DEFINITION;
        }
    }

    public static KundeLand kundeLand(CountryCode value) {
        return new KundeLand(value);
    }

    /**
     * Umsatzsteuer-ID des Kunden, sofern bekannt
     */
    public record KundeUstid(String value) implements Field<@NonNull String> {
        /**
         * KUNDE_USTID passes 15 to FieldDefinition.string.
         */
        public static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("KUNDE_USTID", 15);

        public KundeUstid {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static KundeUstid kundeUstid(String value) {
        return new KundeUstid(value);
    }

    /**
     * Package-private baseline row. The first four columns come from the shared identities of
     * Field and BonId, and the terminal is StammTerminals.TerminalId.EMPTY. It uses "0" as receipt
     * number, BELEG as type, no cancellation, the epoch for start and end, zero turnover, DEU as
     * country and empty strings elsewhere. Every argument is non-null, so the List.of inside the
     * constructor accepts all of them.
     */
    static final Bonkopf IDENTITY = new Bonkopf(
            Field.ZKasseId.IDENTITY,
            Field.ZErstellung.IDENTITY,
            Field.ZNr.IDENTITY,
            BonId.IDENTITY,
            bonNr("0"),
            bonTyp(BonTyp.BELEG),
            bonName(""),
            StammTerminals.TerminalId.EMPTY,
            BonStorno.KEIN_STORNO,
            bonStart(DateTimeData.EPOCH),
            bonEnde(DateTimeData.EPOCH),
            bedienerId(""),
            bedienerName(""),
            umsBrutto(BigDecimal.ZERO),
            kundeName(""),
            kundeId(""),
            kundeTyp(""),
            kundeStrasse(""),
            kundePlz(""),
            kundeOrt(""),
            kundeLand(CountryCode.DEU),
            kundeUstid(""),
            bonNotiz("")
    );


    /**
     * The argument order fixes each column's position in fields: the four shared identity columns
     * first, then receipt data and terminal, the cancellation flag and times, the operator,
     * turnover, customer data and BON_NOTIZ last.
     */
    public Bonkopf(
            Field.ZKasseId zKasseId,
            Field.ZErstellung zErstellung,
            Field.ZNr zNr,
            BonId bonId,
            BonNr bonNr,
            BonTypField bonTyp,
            BonName bonName,
            StammTerminals.TerminalId terminalId,
            BonStorno bonStorno,
            BonStart bonStart,
            BonEnde bonEnde,
            BedienerId bedienerId,
            BedienerName bedienerName,
            UmsBrutto umsBrutto,
            KundeName kundeName,
            KundeId kundeId,
            KundeTyp kundeTyp,
            KundeStrasse kundeStrasse,
            KundePlz kundePlz,
            KundeOrt kundeOrt,
            KundeLand kundeLand,
            KundeUstid kundeUstid,
            BonNotiz bonNotiz) {
        // List.of returns an unmodifiable list and throws NullPointerException for any null
        // argument, so all 23 columns must be supplied, even when one carries only an empty
        // default.
        this(List.of(
                zKasseId,
                zErstellung,
                zNr,
                bonId,
                bonNr,
                bonTyp,
                bonName,
                terminalId,
                bonStorno,
                bonStart,
                bonEnde,
                bedienerId,
                bedienerName,
                umsBrutto,
                kundeName,
                kundeId,
                kundeTyp,
                kundeStrasse,
                kundePlz,
                kundeOrt,
                kundeLand,
                kundeUstid,
                bonNotiz
        ));
    }
}
