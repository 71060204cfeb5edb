/*
 * Groups the receipt-level line types under one sealed interface and defines the BON_ID and
 * POS_ZEILE field records with their factory methods. Each field record rejects a null value and
 * returns a fixed FieldDefinition, so header and index columns come from that definition and never
 * from the value.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.util.Objects;

import org.jspecify.annotations.NonNull;

public sealed interface Einzelaufzeichnung extends Line permits
        Bonkopf,
        BonkopfAbrKreis,
        BonkopfUSt,
        BonkopfZahlarten,
        Bonpos,
        BonposPreisfindung,
        BonposUSt,
        BonposZusatzinfo,
        BonReferenzen
{

    static BonId bonId(String value) {

        return new BonId(value);
    }

    /**
     * IDENTITY is a placeholder instance for identity lines, where only definition() is read; an
     * empty value is allowed, and only null is rejected.
     */
    record BonId(String value) implements Field<@NonNull String>
    {
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("BON_ID", 40);
        static final BonId IDENTITY = new BonId("");

        public BonId
        {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {

            return DEFINITION;
        }
    }

    static PosZeile posZeile(String value) {

        return new PosZeile(value);
    }

    /**
     * KEINE is a shared instance with an empty value, which the constructor accepts because it
     * checks only for null.
     */
    record PosZeile(String value) implements Field<@NonNull String>
    {
        public static final PosZeile KEINE = new PosZeile("");

        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("POS_ZEILE", 50);

        public PosZeile
        {
            Objects.requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {

            return DEFINITION;
        }
    }
}
