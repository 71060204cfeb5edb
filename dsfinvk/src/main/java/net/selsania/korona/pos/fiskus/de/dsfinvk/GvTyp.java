/*
 * Maps each constant to a fixed code string, which toString returns. Name and text differ:
 * UMSATZ.toString() is "Umsatz", and valueOf("Umsatz") throws.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.util.Optional;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

public enum GvTyp {
    ANFANGSBESTAND("Anfangsbestand"),
    ANZAHLUNGSAUFLOESUNG("Anzahlungsaufloesung"),
    ANZAHLUNGSEINSTELLUNG("Anzahlungseinstellung"),
    AUFSCHLAG("Aufschlag"),
    AUSZAHLUNG("Auszahlung"),
    DIFFERENZ_SOLL_IST("DifferenzSollIst"),
    EINZAHLUNG("Einzahlung"),
    EINZWECKGUTSCHEIN_EINLOESUNG("EinzweckgutscheinEinloesung"),
    EINZWECKGUTSCHEIN_KAUF("EinzweckgutscheinKauf"),
    FORDERUNGSAUFLOESUNG("Forderungsaufloesung"),
    FORDERUNGSENTSTEHUNG("Forderungsentstehung"),
    GELDTRANSIT("Geldtransit"),
    LOHNZAHLUNG("Lohnzahlung"),
    MEHRZWECKGUTSCHEIN_EINLOESUNG("MehrzweckgutscheinEinloesung"),
    MEHRZWECKGUTSCHEIN_KAUF("MehrzweckgutscheinKauf"),
    PFAND("Pfand"),
    PFAND_RUECKZAHLUNG("PfandRueckzahlung"),
    PRIVATEINLAGE("Privateinlage"),
    PRIVATENTNAHME("Privatentnahme"),
    RABATT("Rabatt"),
    TRINKGELD_AG("TrinkgeldAG"),
    TRINKGELD_AN("TrinkgeldAN"),
    UMSATZ("Umsatz"),
    ZUSCHUSS_ECHT("ZuschussEcht"),
    ZUSCHUSS_UNECHT("ZuschussUnecht");

    private final String value;

    private GvTyp(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Looks up a constant by its code string only, matching exactly and case-sensitively.
     * fromString("Umsatz") yields UMSATZ, while fromString("UMSATZ"), any unknown code or null
     * give an empty Optional rather than an exception.
     */
    public static Optional<@NonNull GvTyp> fromString(
            final String str) {
        return Stream.of(values())
                .filter(value -> value.value.equals(str))
                .findFirst();
    }
}
