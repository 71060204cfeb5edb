/*
 * Lists the payment types of the DSFinV-K export, each with the exact text written for it, and
 * maps such text back to a constant.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.util.Optional;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

/**
 * 6.2.3 ZahlartTyp
 */
public enum ZahlartTyp {

    BAR("Bar"),
    EC_KARTE("ECKarte"),
    EL_ZAHLUNGSDIENSTLEISTER("ElZahlungsdienstleister"),
    GUTHABENKARTE("Guthabenkarte"),
    KEINE("Keine"),
    KREDITKARTE("Kreditkarte"),
    UNBAR("Unbar"),
    ;

    private final String value;

    /**
     * Konstruktor
     *
     * @param value String-Repräsentation
     */
    ZahlartTyp(String value) {
        this.value = value;
    }

    // Rförd ZahlartTyp ----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Returns the export text rather than the constant name, e.g. "ECKarte" for EC_KARTE, so
        // name() and toString() differ.
        return this.value;
    }

    // Static Factories ----------------------------------------------------------------------------------------------

    /**
     * String to {@link ZahlartTyp}.
     *
     * @param str String-Repräsentation
     * @return optional {@link ZahlartTyp}
     */
    public static Optional<@NonNull ZahlartTyp> fromString(String str) {
        // Matching is exact and case-sensitive, so "eckarte", an unknown text or null all yield an
        // empty Optional.
        return Stream.of(ZahlartTyp.values())
                .filter(value -> value.value.equals(str))
                .findFirst();
    }
}
