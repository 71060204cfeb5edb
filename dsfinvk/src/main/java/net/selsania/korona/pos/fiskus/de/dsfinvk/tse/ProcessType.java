/*
 * Maps between process-type key strings and the kinds of process data. Each constant carries a
 * key, and `findByKey` looks a constant up by that key. `fromString` parses a payload into the
 * matching `ProcessData` subtype. `of` goes the other way and recovers the constant from a
 * `ProcessData` value through its type-mapping callback. `toString` returns the key, so a constant
 * prints as its key when joined into text such as QR code content.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.util.Optional;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

public enum ProcessType {

    /**
     * `EMPTY` has the empty string as its key, so `findByKey("")` yields `EMPTY`.
     */
    BESTELLUNG_V1("Bestellung-V1"), EMPTY(""), KASSENBELEG_V1("Kassenbeleg-V1"), SONSTIGER_VORGANG("SonstigerVorgang");


    private final String value;


    private ProcessType(String key) {

        value = key;
    }


    public ProcessData fromString(String str) {

        return switch (this) {
            case BESTELLUNG_V1 -> BestellungV1Data.fromString(str);
            // The `EMPTY` branch ignores `str` and returns the shared `ProcessData.EMPTY`.
            case EMPTY -> ProcessData.EMPTY;
            case KASSENBELEG_V1 -> KassenbelegV1Data.fromString(str);
            case SONSTIGER_VORGANG -> SonstigerVorgangData.fromString(str);
        };
    }


    public String key() {

        return value;
    }


    @Override
    public String toString() {

        return value;
    }


    public static Optional<@NonNull ProcessType> findByKey(String key) {

        // Scans the constants in declaration order and compares keys exactly. A key that no
        // constant has, or a null key, gives an empty `Optional`.
        return Stream.of(values()).filter(t -> t.key().equals(key)).findFirst();
    }


    public static ProcessType of(ProcessData data) {

        // Each callback returns the constant whose `fromString` branch builds that data type, so
        // `of(t.fromString(s))` gives back `t`.
        return data.mapByType(new ProcessData.TypeMapping<@NonNull ProcessType>() {

            @Override
            public ProcessType mapBestellungV1(BestellungV1Data d) {

                return BESTELLUNG_V1;
            }


            @Override
            public ProcessType mapEmpty() {

                return EMPTY;
            }


            @Override
            public ProcessType mapKassenbelegV1(KassenbelegV1Data d) {

                return KASSENBELEG_V1;
            }


            @Override
            public ProcessType mapSonstigerVorgang(SonstigerVorgangData d) {

                return SONSTIGER_VORGANG;
            }
        });
    }
}
