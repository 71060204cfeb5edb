/*
 * Computes and checks decimal check digits in two ways: a sum with weights 3 and 1 alternating
 * from the right, and a factor variant that remaps each digit by its position mod 3 and reverses
 * that mapping to find the check digit.
 */
package net.selsania.korona.pos.calculations.core.number;

import java.io.Serial;
import java.io.Serializable;
import java.util.stream.IntStream;

import net.selsania.korona.pos.calculations.core._internal.MathShim;

public final class Gtin implements Serializable {

	@Serial
    private static final long serialVersionUID = 4545522564010887290L;

	private static final int[] FACTORS    = new int[] { 5, 5, 2 },
			                   MODIFIERS  = new int[] { -1, 1, -1 };

    private Gtin() {}

	public static boolean isValid(String s) {
		return isValid(s, s.length() - 1);
	}

	public static boolean isValid(String s, int index) {
		return index < s.length() && s.charAt(index) == sumCheckDigitOf(s, index).charAt(0);
	}
	
	public static boolean isValidFactor(String s, int start, int stopExcluding, int index) {
		return index < s.length() && s.charAt(index) == sumFactorCheckDigitOf(s, start, stopExcluding, index).charAt(0);
	}

	public static String sumCheckDigitOf(String s) {
		return sumCheckDigitOf(s, s.length());
	}

	/**
	 * Uses only the first index characters; e.g. "400638133393" sums to 89 with weights 3,1,3...
	 * from the right, so (10 - 9) % 10 = 1.
	 */
	public static String sumCheckDigitOf(String s, int index) {
		final var lastIndex = MathShim.clamp(index, 0, s.length()) - 1;
		final var sum = IntStream.rangeClosed(0, lastIndex)
			.map(it -> MathShim.clamp(s.charAt(lastIndex - it) - '0', 0, 9) * (it % 2 == 0 ? 3 : 1))
			.sum();

		return String.valueOf((10 - sum % 10) % 10);
	}

	public static String sumFactorCheckDigitOf(String s, int start, int stopExcluding, int index) {

		final var sum = IntStream.range(start, Math.min(s.length(), stopExcluding))
			.filter(it -> it != index)
			.map(it -> factorOf(it, MathShim.clamp(s.charAt(it) - '0', 0, 9)))
			.sum();

		return String.valueOf(deFactorOf(index, (10 - sum % 10) % 10));
	}

	/**
	 * Inverts factorOf for the same position: at index 0, digit 7 maps to 2, and here overhead 3
	 * gives "35" / 5 = 7.
	 */
	private static int deFactorOf(int index, int i) {
		index %= 3;
		if (index == 1) return 2 * i % 10 + i / 5;
		final var factor = FACTORS[index];

		final var modifier = -MODIFIERS[index];
		final var overhead = Math.abs((i + factor - 1) / factor * factor - i);
		var res = Integer.parseInt(String.valueOf(overhead) + (i + overhead * modifier)) / factor;
		if (res >= 10) res /= 10;
		return res;
	}

	/**
	 * Multiplies by 5, 5 or 2 and adds the signed tens digit to products of 10 or more: at index
	 * 0, digit 7 gives 35 - 3 = 32, so 2.
	 */
	private static int factorOf(int index, int i) {
		index %= 3;
		final var factor = FACTORS[index];
		final var modifier = MODIFIERS[index];

		var temp = i * factor;
		if (temp >= 10) {
			temp += (modifier * temp / 10);
		}
		return temp % 10;
	}
}
