/*
 * Maps each constant to a fixed code string, which toString returns in place of the constant name;
 * fromString turns that string back into the constant.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.util.Optional;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

public enum BonTyp {
    AV_BELEGABBRUCH("AVBelegabbruch"),
    AV_BELEGSTORNO("AVBelegstorno"),
    AV_BESTELLUNG("AVBestellung"),
    AV_RECHNUNG("AVRechnung"),
    AV_SACHBEZUG("AVSachbezug"),
    AV_SONSTIGE("AVSonstige"),
    AV_TRAINING("AVTraining"),
    AV_TRANSFER("AVTransfer"),
    BELEG("Beleg");

    private final String value;

    private BonTyp(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "Beleg" yields BELEG while "beleg", "BELEG" or null
     * give an empty Optional.
     */
    public static Optional<@NonNull BonTyp> fromString(final String str) {
        return Stream.of(values())
                .filter(value -> value.value.equals(str))
                .findFirst();
    }
}
