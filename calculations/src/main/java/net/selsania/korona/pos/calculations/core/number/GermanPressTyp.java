/*
 * Classifies a number by its three-digit German press prefix; a middle digit 3 marks age
 * restriction and a last digit 9 marks reduced taxation, so 439 carries both.
 */
package net.selsania.korona.pos.calculations.core.number;

import java.util.Arrays;
import java.util.Optional;

import org.jspecify.annotations.NonNull;

public enum GermanPressTyp {

	AGE_RESTRICTED("434"), AGE_RESTRICTED_AND_REDUCED_TAXATION("439"), REDUCED_TAXATION("419"), REGULAR("414");

    private final String prefix;

    private GermanPressTyp(String prefix) {
		this.prefix = prefix;
	}

    public boolean isAgeRestricted() {
        return prefix.charAt(1) == '3';
    }

    public boolean isReducedTaxation() {
        return prefix.charAt(2) == '9';
    }

	public String prefix() {
		return prefix;
	}

	/**
	 * The four prefixes are distinct and equally long, so at most one can match.
	 */
	public static Optional<@NonNull GermanPressTyp> of(@SuppressWarnings("exports") String number) {
		return Arrays.stream(values()).filter(it -> number.startsWith(it.prefix)).findAny();
	}
}
