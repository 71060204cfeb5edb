/*
 * Holds a two-part version number, parses it from text such as "2.1", prints it back and orders
 * versions by major and then minor. The compact constructor clamps every value, so no instance has
 * a negative part or a minor above 99, whichever factory built it.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.io.Serializable;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.jspecify.annotations.NonNull;

/**
 * Generisches Versionsformat
 *
 * @param major Hauptversion
 * @param minor Unterversion
 */
public record Version(int major, int minor) implements Comparable<Version>, Serializable {

    // Constants ---------------------------------------------------------------------------------------------------------------------------

    public static final Comparator<@NonNull Version> NATURAL_ORDER = Comparator.comparingInt(Version::major)
            .thenComparingInt(Version::minor);
    public static final Pattern REG_EXP = Pattern.compile("^(\\d+)(\\.\\d{1,2})?$");

    /**
     * KORONA.pos-Versionen
     */
    public static final Version VERSION_2_0 = new Version(2, 0);
    public static final Version VERSION_2_1 = new Version(2, 1);
    public static final Version VERSION_2_2 = new Version(2, 2);

    // Implementationen --------------------------------------------------------------------------------------------------------------------

    @Override
    public int compareTo(Version other) {
        return NATURAL_ORDER.compare(this, other);
    }

    // Überschreibungen --------------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // A zero minor is left out, so Version(2, 0) prints "2" and Version(2, 1) prints "2.1".
        return major + (minor == 0 ? "" : "." + minor);
    }

    // Static Factories --------------------------------------------------------------------------------------------------------------------

    public static Version fromString(String text) throws NumberFormatException {
        var pointIndex = text.indexOf('.');
        // Ohne Punkt ist der gesamte Text die Hauptversion
        if (pointIndex < 0) {
            pointIndex = text.length();
        }

        // For "2.1" the major comes from text[0,1) = "2" and the minor from index 2 to the end =
        // "1". Without a dot the minor start lies past the end and yields 0, so "3" becomes 3.0
        // and "" becomes 0.0. A non-numeric part as in "2.x" throws NumberFormatException.
        return new Version(parseIntOf(text, 0, pointIndex),
                parseIntOf(text, pointIndex + 1, Integer.MAX_VALUE));
    }

    // Helper ------------------------------------------------------------------------------------------------------------------------------

    private static int parseIntOf(String text, int beginIndex, int endIndex) throws NumberFormatException {
        final var maxIndex = text.length();
        // Both bounds are clamped into 0..length, so callers may pass Integer.MAX_VALUE or an
        // index past the end; an empty or inverted range returns 0 without calling parseInt.
        final var start = Math.max(0, Math.min(beginIndex, maxIndex));
        final var end = Math.max(0, Math.min(endIndex, maxIndex));

        return (end - start) <= 0 ? 0 : Integer.parseInt(text.substring(start, end));
    }

    // Creation ----------------------------------------------------------------------------------------------------------------------------

    public Version {
        // Clamping here turns a parsed "2.150" into minor 99 and a parsed "-4" major into 0.
        major = Math.max(0, major);
        minor = Math.min(Math.max(0, minor), 99);
    }
}
