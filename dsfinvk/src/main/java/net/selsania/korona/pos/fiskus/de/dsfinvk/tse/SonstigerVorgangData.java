/*
 * Holds free-form process data as its given text and prints it unchanged. `mapByType` dispatches
 * to the `mapSonstigerVorgang` callback, which `ProcessType.of` uses to recover
 * `SONSTIGER_VORGANG`. `none()` gives an instance with empty text.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.util.Objects;

public record SonstigerVorgangData(String daten) implements ProcessData {

    public SonstigerVorgangData {

        Objects.requireNonNull(daten);
    }


    @Override
    public <T> T mapByType(TypeMapping<T> mapping) {

        return mapping.mapSonstigerVorgang(this);
    }


    @Override
    public String toString() {

        return daten;
    }


    public static SonstigerVorgangData fromString(String str) {

        return new SonstigerVorgangData(str);
    }


    public static SonstigerVorgangData none() {

        return new SonstigerVorgangData("");
    }
}
