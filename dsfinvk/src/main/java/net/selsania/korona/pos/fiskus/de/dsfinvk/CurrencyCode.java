package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.io.Serializable;
import java.util.Locale;

import org.jspecify.annotations.NonNull;

/**
 * A currency ISO-4217 3-letter alphabetic code.
 *
 * @param value the 3-letter alphabetic code in brief.
 */
public record CurrencyCode(String value) implements Comparable<@NonNull CurrencyCode>, Serializable {

    public static final CurrencyCode EUR = new CurrencyCode("EUR");

    /**
     * Stands for an unknown currency; the constructor accepts this empty value.
     */
    public static final CurrencyCode NONE = new CurrencyCode("");

    public CurrencyCode {
        // Uppercased with the root locale so comparisons and output do not depend on the default
        // locale.
        value = value.toUpperCase(Locale.ROOT);
    }

    @Override
    public int compareTo(final CurrencyCode other) {
        return value.compareTo(other.value);
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Alias of fromString, with the same rules.
     */
    public static CurrencyCode currency(final String value) {
        return fromString(value);
    }

    /**
     * A factory creating a currency code from a given string.
     * Allows not only ISO-conforming (3 letters) values, but additionally an empty string representing an unknown currency.
     *
     * @param value the string to create the currency code from
     * @return the currency code of the string or {@link #NONE} if empty
     * @throws IllegalArgumentException if the code length is not exactly 3 or 0
     */
    public static CurrencyCode fromString(final String value) {
        // The order matters: EUR is matched case-insensitively to the shared constant, then empty
        // input maps to NONE, and only then is length 3 enforced. Null input throws
        // NullPointerException.
        if (EUR.value.equalsIgnoreCase(value)) {
            return EUR;
        }
        if (value.isEmpty()) {
            return NONE;
        }
        if (value.length() != 3) {
            throw new IllegalArgumentException("ISO 4217 currency code length " + value.length() + " of value " + value);
        }
        return new CurrencyCode(value);
    }
}
