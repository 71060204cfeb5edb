/*
 * Models one Bon_Referenzen row as an ordered list of typed fields: the Field.ZKasseId,
 * ZErstellung, ZNr, BonId and PosZeile fields, followed by the six reference fields declared here.
 * Each nested field type pairs its value with a static FieldDefinition. The eleven-argument
 * constructor fixes the order of the list, so rows built through it share one layout. The static
 * factories wrap plain strings and Optionals into the field types, and IDENTITY uses them to build
 * a row with empty values.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.OptionalData;

import org.jspecify.annotations.NonNull;

/**
 * 3.8 {@code Bon_Referenzen}
 */
public record BonReferenzen(@NonNull List<@NonNull Field<?>> fields) implements Einzelaufzeichnung {

    /**
     * 3.8 {@code Ref_Bon_ID}
     * Eindeutige ID des referenzierten Bons im gesamten System des Anbieters.
     *
     * @param value ID
     */
    public record RefBonId(@NonNull String value) implements Field<@NonNull String> {

        /**
         * One definition is shared by every RefBonId; REF_BON_ID is given length 40, the same as
         * REF_NAME.
         */
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("REF_BON_ID", 40);

        public RefBonId {
            // Null is rejected here, but an empty string is accepted, as IDENTITY shows.
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * 3.8 {@code Ref_Datum}
     * Optionale Angabe des Datums, an dem der referenzierte Bon erstellt wurde.
     *
     * @param value Datum
     */
    public record RefDatum(@NonNull OptionalData<@NonNull DateTimeData> value) implements Field<@NonNull OptionalData<@NonNull DateTimeData>> {

        /**
         * asOptional turns the date-time definition into one for OptionalData, so the field holds
         * a wrapper and an absent date is an empty value rather than null.
         */
        static final FieldDefinition<@NonNull OptionalData<@NonNull DateTimeData>> DEFINITION = FieldDefinition.dateTime("REF_DATUM").asOptional();

        public RefDatum {
            // Only the wrapper has to be non-null; whether it holds a date is up to the caller.
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull OptionalData<@NonNull DateTimeData>> definition() {
            return DEFINITION;
        }
    }

    /**
     * 3.8 {@code Ref_Name}
     * Freitextfeld.
     * Max. 40 Zeichen.
     *
     * @param value Name
     */
    public record RefName(@NonNull String value) implements Field<@NonNull String> {

        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("REF_NAME", 40);

        public RefName {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * 3.8 {@code Ref_Typ}
     */
    public enum RefTyp implements Field.@NonNull EnumField<@NonNull String> {

        /**
         * Each constant carries the exact text written for it, e.g. "ExterneRechnung", which both
         * value() and toString() return.
         */
        EXTERNE_RECHNUNG("ExterneRechnung"),

        EXTERNE_SONSTIGE("ExterneSonstige"),

        EXTERNER_LIEFERSCHEIN("ExternerLieferschein"),

        TRANSAKTION("Transaktion"),
        ;

        /**
         * All four constants share one definition with length 20; the longest text,
         * "ExternerLieferschein", has exactly 20 characters.
         */
        private static final @NonNull FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("REF_TYP", 20);

        private final String value;

        RefTyp(String value) {
            this.value = value;
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }

        @Override
        public String toString() {
            return this.value;
        }

        @Override
        public String value() {
            // Implements EnumField by exposing the export text instead of name().
            return this.value;
        }
    }

    /**
     * 3.8 {@code Ref_Z_Kasse_ID}
     * Freitextfeld.
     * Max. 50 Zeichen.
     *
     * @param value Z-ID
     */
    public record RefZKasseId(@NonNull String value) implements Field<@NonNull String> {

        /**
         * Length 50 here, longer than the 40 used by the other text fields.
         */
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("REF_Z_KASSE_ID", 50);

        public RefZKasseId {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    /**
     * 3.8 {@code Ref_Z_NR}
     * Optionale Angabe der referenzierten Z-Nr.
     *
     * @param value Z-Nr
     */
    public record RefZNr(@NonNull OptionalData<@NonNull Long> value) implements Field<@NonNull OptionalData<@NonNull Long>> {

        /**
         * The number definition is made optional, so a missing Z number is an empty OptionalData.
         */
        static final FieldDefinition<@NonNull OptionalData<@NonNull Long>> DEFINITION = FieldDefinition.number("REF_Z_NR").asOptional();

        public RefZNr {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull OptionalData<@NonNull Long>> definition() {
            return DEFINITION;
        }
    }

    // Constants -------------------------------------------------------------------------------------------------------

    static final BonReferenzen IDENTITY = new BonReferenzen(
            Field.ZKasseId.IDENTITY,
            Field.ZErstellung.IDENTITY,
            Field.ZNr.IDENTITY,
            Einzelaufzeichnung.BonId.IDENTITY,
            Einzelaufzeichnung.PosZeile.KEINE,
            RefTyp.EXTERNE_SONSTIGE,
            refName(""),
            refDatum(Optional.empty()),
            refZKasseId(""),
            refZNr(Optional.empty()),
            refBonId("")
    );

    // Creation --------------------------------------------------------------------------------------------------------

    public BonReferenzen(Field.ZKasseId zKasseId,
                         Field.ZErstellung zErstellung,
                         Field.ZNr zNr,
                         Einzelaufzeichnung.BonId bonId,
                         Einzelaufzeichnung.PosZeile posZeile,
                         RefTyp refTyp,
                         RefName refName,
                         RefDatum refDatum,
                         RefZKasseId refZKasseId,
                         RefZNr refZNr,
                         RefBonId refBonId) {

        // List.of keeps the parameter order and throws NullPointerException for any null argument;
        // since every parameter has its own type, swapping two arguments fails to compile.
        this(List.of(
                zKasseId,
                zErstellung,
                zNr,
                bonId,
                posZeile,
                refTyp,
                refName,
                refDatum,
                refZKasseId,
                refZNr,
                refBonId
        ));
    }

    /**
     * Creation
     *
     * @param value ID
     * @return {@link RefBonId}
     */
    public static RefBonId refBonId(String value) {
        // A null value throws NullPointerException from the record's compact constructor.
        return new RefBonId(value);
    }

    /**
     * Creation
     *
     * @param value Datum
     * @return {@link RefDatum}
     */
    public static RefDatum refDatum(Optional<@NonNull DateTimeData> value) {
        // Converts the java.util.Optional into OptionalData; Optional.empty() gives the absent
        // date used by IDENTITY.
        return new RefDatum(OptionalData.fromOptional(value));
    }

    /**
     * Creation
     *
     * @param value Name
     * @return {@link RefName}
     */
    public static RefName refName(String value) {
        return new RefName(value);
    }

    /**
     * Creation
     *
     * @param value Z-ID
     * @return {@link RefZKasseId}
     */
    public static RefZKasseId refZKasseId(String value) {
        return new RefZKasseId(value);
    }

    /**
     * Creation
     *
     * @param value Z-Nr
     * @return {@link RefZNr}
     */
    public static RefZNr refZNr(Optional<@NonNull Long> value) {
        // Same conversion as refDatum, applied to the Z number; IDENTITY passes Optional.empty().
        return new RefZNr(OptionalData.fromOptional(value));
    }
}
