/*
 * Links one receipt, identified by the four shared identity columns, to a billing circle held as a
 * single string column. The five fields are packed in fixed order into an immutable list, as in
 * the other receipt records, and IDENTITY is the baseline row with an empty Abrechnungskreis.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import static java.util.Objects.requireNonNull;

import java.util.List;

import org.jspecify.annotations.NonNull;

/**
 * Bon-Kopf-Abrechnungskreis
 */
public record BonkopfAbrKreis(List<@NonNull Field<?>> fields) implements Einzelaufzeichnung {

    public record Abrechnungskreis(String value) implements Field<@NonNull String> {
        /**
         * Package-private, unlike the public DEFINITION constants in Bonkopf, so code outside this
         * package reaches it only through definition().
         */
        static final FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("ABRECHNUNGSKREIS", 50);

        public Abrechnungskreis {
            requireNonNull(value);
        }

        @Override
        public FieldDefinition<@NonNull String> definition() {
            return DEFINITION;
        }
    }

    public static Abrechnungskreis abrechnungskreis(String value) {
        return new Abrechnungskreis(value);
    }

    static final BonkopfAbrKreis IDENTITY = new BonkopfAbrKreis(
            Field.ZKasseId.IDENTITY,
            Field.ZErstellung.IDENTITY,
            Field.ZNr.IDENTITY,
            BonId.IDENTITY,
            abrechnungskreis("")
    );

    public BonkopfAbrKreis(
            Field.ZKasseId zKasseId,
            Field.ZErstellung zErstellung,
            Field.ZNr zNr,
            BonId bonId,
            Abrechnungskreis abrechnungskreis
    ) {
        // List.of throws on any null entry, so all five columns are required.
        this(List.of(
                zKasseId,
                zErstellung,
                zNr,
                bonId,
                abrechnungskreis
        ));
    }
}
