/*
 * Maps transaction kinds to two-digit number prefixes, and toString yields the bare prefix.
 */
package net.selsania.korona.pos.calculations.core.number;

import java.util.regex.Pattern;

public enum KoronaTransactionNumber {

    CUSTOMER_ORDER("24"), DELIVERY_NOTE("23"), QUOTE("22"), RENTAL("25");

    private final Pattern pattern;
    private final String prefix;

    private KoronaTransactionNumber(String prefix) {
        this.prefix = prefix;
        // Full numbers are 7 to 254 digits: the prefix, a nonzero digit, then at least four more
        // digits.
        pattern = Pattern.compile(Pattern.quote(prefix) + "[1-9][0-9]{3}[0-9]{1,248}");
    }

    public Pattern pattern() {
        return pattern;
    }

    public String toString() {
        return prefix;
    }
}
