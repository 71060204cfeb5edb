package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.io.Serializable;
import java.util.Locale;

import org.jspecify.annotations.NonNull;

public record CountryCode(String value) implements Comparable<@NonNull CountryCode>, Serializable {

    public static final CountryCode DEU = new CountryCode("DEU");

    public CountryCode {
        // Uppercased with the root locale so the result does not depend on the default locale.
        value = value.toUpperCase(Locale.ROOT);
    }

    @Override
    public int compareTo(final CountryCode other) {
        return value.compareTo(other.value);
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * A factory creating a country code from a given string.
     *
     * @param value the country code in ISO 3166 ALPHA-3 format
     * @return a country code of the string being given
     */
    public static CountryCode fromString(final String value) {
        // Any casing of "DEU" returns the shared constant.
        if (DEU.value.equalsIgnoreCase(value)) {
            return DEU;
        }
        // The length is checked only here, not in the constructor; null input throws
        // NullPointerException.
        if (value.length() != 3) {
            throw new IllegalArgumentException("ISO 3166 ALPHA-3 country code length " + value.length() + " - " + value);
        }
        return new CountryCode(value);
    }
}
