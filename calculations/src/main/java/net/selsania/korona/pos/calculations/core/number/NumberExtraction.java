package net.selsania.korona.pos.calculations.core.number;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core._internal.MathShim;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

/**
 * Represents the result of a number extraction
 * 
 * 
 */
public record NumberExtraction (

        /** The matched number */
        String number,

        /** The extracted id number */
        String id,

        /** The extracted quantity */
        String quantity,
        
        /** The extracted quantity fraction */
        String quantityFraction,

        /** The extracted price */
        String price,

        /**  The extracted price fraction */
        String priceFraction,

        /** The extracted description text */
        String description,

        /** The extracted serial number text */
        String serialNumber,

        /** The extracted factor-based check digit */
        String factorCheckDigit,

        /** The extracted check digit */
        String checkDigit,

        /** The extracted addon */
        String addon
) implements Serializable {

    /**
     * Regular expression matches names
     * 
     * 
     */
    public enum Group {

        /**
         * These names must match the named groups in the patterns, because extractFrom looks
         * groups up by name.
         */
        ADDON("addon"), CHECK_DIGIT("checkDigit"), DESCRIPTION("description"), FACTOR_CHECK_DIGIT("factorCheckDigit"), ID("id"), PRICE(
                "price"), PRICE_FRACTION(
                        "priceFraction"), QUANTITY("quantity"), QUANTITY_FRACTION("quantityFraction"), SERIAL_NUMBER("serialNumber");

        private final String name;

        private Group(String name) {
            this.name = name;
        }

        public String regexp(String value) {
            // This builds a named capturing group. A name may occur only once per pattern, or
            // compiling fails.
            return "(?<" + name + ">" + value + ")";
        }

        public String toString() {
            return name;
        }
    }

    // <Pressetyp 3stellig> <Identnummer 5stellig> <Preis 2stellig> <Preis 2stellig> <K> <Addon>
    public static final Pattern GERMAN_PRESS_CODE = Pattern.compile(
            (Group.ID.regexp(Arrays.stream(GermanPressTyp.values()).map(GermanPressTyp::prefix).collect(Collectors.joining("|", "(", ")")) + "\\d{5}")
                    + Group.PRICE.regexp("\\d{2}")
                    + Group.PRICE_FRACTION.regexp("\\d{2}")
                    + Group.CHECK_DIGIT.regexp("\\d")
                    + Group.ADDON.regexp("\\d{0,5}")));

    // 27 <Identnummer 6stellig> <Preis> <K>
    public static final Pattern REFUND_CODE = Pattern
            .compile("27" + Group.ID.regexp("\\d{6}") + Group.PRICE.regexp("\\d{2}") + Group.PRICE_FRACTION.regexp("\\d{2}") + Group.CHECK_DIGIT.regexp("\\d"));

    /**
     * The greedy payload takes up to 12 digits. A 13-digit input therefore splits into 12 digits
     * plus the check digit with an empty addon, and extra digits go to the addon.
     */
    public static final Pattern GTIN_WITH_ADDON = Pattern.compile("(\\d{8,12}|\\d{7})" + Group.CHECK_DIGIT.regexp("\\d") + Group.ADDON.regexp("\\d{0,5}"));

    /**
     * The argument is the prefix that follows the leading "2". The numbers give value digits and
     * fraction digits. Example: 5_2 with prefix "1" gives "21", a 5-digit id, a 3-digit price, a
     * 2-digit fraction and a check digit, 13 digits in all.
     */
    public static final Function<@NonNull String, @NonNull Pattern> INSTORE_PRICE_4_2 = prefixDigits -> instorePrice(prefixDigits, 4, 2),
            INSTORE_PRICE_5_2 = prefixDigits -> instorePrice(prefixDigits, 5, 2),
            INSTORE_PRICE_6_2 = prefixDigits -> instorePrice(prefixDigits, 6, 2),
            INSTORE_QUANTITY_5_2 = prefixDigits -> instoreQuantity(prefixDigits, 5, 2),
            INSTORE_QUANTITY_5_3 = prefixDigits -> instoreQuantity(prefixDigits, 5, 3);

    public NumberExtraction {

        // Every component is non-null. Groups that are absent or unmatched are stored as "".
        Objects.requireNonNull(number);
        Objects.requireNonNull(id);
        Objects.requireNonNull(quantity);
        Objects.requireNonNull(quantityFraction);
        Objects.requireNonNull(price);
        Objects.requireNonNull(priceFraction);
        Objects.requireNonNull(description);
        Objects.requireNonNull(serialNumber);
        Objects.requireNonNull(factorCheckDigit);
        Objects.requireNonNull(checkDigit);
        Objects.requireNonNull(addon);
    }

    /**
     * Return {@link #id} if not empty, otherwise {@link #number}
     * 
     */
    public String idOrNumber() {
        return id.isEmpty() ? number : id;
    }

    /**
     * Combines {@link #quantityAndFraction()} with {@link #priceAndFraction()}
     * via multiplication or just retrieves the {@link #priceAndFraction()} if
     * not quantity was found
     * 
     */
    public Optional<@NonNull Decimal> amountAndFraction() {
        // The result is quantity × price when both are present. If quantity is missing, it is
        // price alone. If quantity is present but price is missing, the result is empty.
        return quantityAndFraction()
                .flatMap(q -> priceAndFraction()
                        .map(q::multiply))
                .or(this::priceAndFraction);
    }

    /**
     * Combines {@link #price} and {@link #priceFraction} together to a number
     * 
     */
    public Optional<@NonNull Decimal> priceAndFraction() {
        return toOptionalDecimal(price, priceFraction);
    }

    /**
     * Combines {@link #quantity} and {@link #quantityFraction} together to a
     * number
     * 
     */
    public Optional<@NonNull Decimal> quantityAndFraction() {
        return toOptionalDecimal(quantity, quantityFraction);
    }

    /**
     * Extracts the German press type by prefix if the number is numeric and
     * follows the long format, i.e. is 13 digits long.
     * 
     */
    public Optional<@NonNull GermanPressTyp> germanPressType() {
        // Any addon is part of number, so the length check is "at least 13".
        return number.length() >= 13 && checkDigit.length() == 1
                ? GermanPressTyp.of(number)
                : Optional.empty();
    }

    /**
     * <p>
     * Provides a stream of number variations depending on the provided
     * groups. Values are ordered by decreasing preference. With each
     * number-prefix being tried first.
     * </p>
     * 
     */
    public Stream<@NonNull String> variations() {
        // The unpadded form comes first. A checked number shorter than 13 is also tried
        // left-padded with zeros to 13. With an addon, each prefix yields the full number, then
        // copies with 1 up to addon length trailing characters removed, the last being the plain
        // number without its addon.
        return (!checkDigit.isEmpty() && number.length() - addon.length() < 13
                ? Stream.of("", "0".repeat(13 - number.length() + addon.length()))
                : Stream.of(""))
                .flatMap(prefix -> (!addon.isEmpty() && !checkDigit.isEmpty()
                        ? IntStream.rangeClosed(0, addon.length()).mapToObj(i -> number.substring(0, number.length() - i))
                        : Stream.of(id.isEmpty() ? number : id)).map(n -> prefix + n));
    }

    /**
     * Provides the extraction of a number for the provided pattern
     * {@link Matcher}.
     * 
     * <p>
     * Check digits are verified, if present in the input pattern an in combination
     * with a factor or regular an GTIN check digit.
     * </p>
     * 
     */
    public static Optional<NumberExtraction> extractFrom(Matcher matcher) {

        // matches() requires the whole input to match. It must succeed before group() or start()
        // is called, or those calls throw.
        if (!matcher.matches())
            return Optional.empty();

        final var valueOf = groupValueOf(matcher);
        final var checkDigit = valueOf.apply(Group.CHECK_DIGIT);
        final var factorCheckDigit = valueOf.apply(Group.FACTOR_CHECK_DIGIT);

        // Verification runs only when the pattern has a one-character check digit group. Without
        // one, any match is accepted.
        if (checkDigit.length() == 1) {
            final var entry = matcher.group();
            final var checkDigitIndex = matcher.start(Group.CHECK_DIGIT.toString());
            if (factorCheckDigit.length() == 1) {
                final var factorCheckDigitIndex = matcher.start(Group.FACTOR_CHECK_DIGIT.toString());
                // Positions are indices into the whole match, so the factor weights follow
                // absolute position. The sum covers the digits after the factor check digit up to
                // checkDigitIndex − 1, exclusive.
                final var expectedFactorCheckDigit = Gtin.sumFactorCheckDigitOf(entry, factorCheckDigitIndex + 1, checkDigitIndex - 1, factorCheckDigitIndex);
                if (!factorCheckDigit.equals(expectedFactorCheckDigit))
                    return Optional.empty();
            }
            // The GTIN sum covers every character before the check digit, including any factor
            // check digit.
            final var expectedCheckDigit = Gtin.sumCheckDigitOf(entry, checkDigitIndex);
            if (!checkDigit.equals(expectedCheckDigit))
                return Optional.empty();
        }
        return Optional.of(new NumberExtraction(matcher.group(),
                valueOf.apply(Group.ID),
                valueOf.apply(Group.QUANTITY),
                valueOf.apply(Group.QUANTITY_FRACTION),
                valueOf.apply(Group.PRICE),
                valueOf.apply(Group.PRICE_FRACTION),
                valueOf.apply(Group.DESCRIPTION),
                valueOf.apply(Group.SERIAL_NUMBER),
                factorCheckDigit, checkDigit,
                valueOf.apply(Group.ADDON)));
    }

    private static Pattern instorePrice(String prefixDigits, int priceDigitCount, int fractionDigitCount) {
        return instore(Group.PRICE, Group.PRICE_FRACTION, prefixDigits, priceDigitCount, fractionDigitCount);
    }

    private static Pattern instoreQuantity(String prefixDigits, int quantityDigitCount, int fractionDigitCount) {
        return instore(Group.QUANTITY, Group.QUANTITY_FRACTION, prefixDigits, quantityDigitCount, fractionDigitCount);
    }

    private static Pattern instore(Group valueGroup, Group fractionGroup, String prefixDigits, int valueDigitCount, int fractionDigitCount) {

        // Eleven digits lie between the leading "2" and the check digit and must hold both id and
        // value. Example: a 5-digit value leaves 6 id digits.
        valueDigitCount = MathShim.clamp(valueDigitCount, 0, 11);
        fractionDigitCount = MathShim.clamp(fractionDigitCount, 0, valueDigitCount);

        final var idDigitCount = 11 - valueDigitCount;
        // Non-digits are dropped from the prefix. It is then cut to idDigitCount so the id group's
        // length never goes negative.
        prefixDigits = prefixDigits.chars()
                .filter(it -> it >= '0' && it <= '9')
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString()
                .transform(it -> it.length() > idDigitCount ? it.substring(0, idDigitCount) : it);

        return Pattern
                .compile("2" + prefixDigits + Group.ID.regexp("\\d{" + Math.min(idDigitCount - prefixDigits.length(), idDigitCount) + "}") + valueGroup
                        .regexp("\\d{" + (valueDigitCount - fractionDigitCount) + "}")
                        + fractionGroup.regexp("\\d{" + fractionDigitCount + "}") + Group.CHECK_DIGIT.regexp("\\d"));
    }

    private static Function<@NonNull Group, @NonNull String> groupValueOf(Matcher matcher) {
        // A pattern without groups yields "" for every group.
        return matcher.groupCount() == 0
                ? __ -> ""
                : group -> {
                    try {
                        // An unmatched group returns null and a name missing from the pattern
                        // throws. Both become "".
                        return Objects.toString(matcher.group(group.toString()), "");
                    } catch (IllegalArgumentException ignored) {
                        return "";
                    }
                };
    }

    private static Optional<@NonNull Decimal> toOptionalDecimal(@SuppressWarnings("exports") String number, @SuppressWarnings("exports") String fraction) {
        try {
            // The result is empty up front only when both parts are empty. Otherwise "123" and
            // "45" become "123.45". A string the Decimal constructor rejects with
            // NumberFormatException also gives empty.
            return number.isEmpty() && fraction.isEmpty()
                    ? Optional.empty()
                    : Optional.of(new Decimal(number + "." + fraction));
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
    }
}
