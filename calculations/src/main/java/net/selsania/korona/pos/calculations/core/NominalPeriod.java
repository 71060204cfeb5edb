package net.selsania.korona.pos.calculations.core;

import java.io.Serializable;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAmount;
import java.time.temporal.TemporalUnit;
import java.time.temporal.UnsupportedTemporalTypeException;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Date-based amount of time in the ISO-8601 calendar system, such as '2 years, 3 months and 4 days'.
 *
 * <p>The model is of a date-based amount that requires knowledge of the length of the month or year to be converted to
 * a {@link Duration}.
 *
 * <p>This class does not store or represent a date or time or time-zone. Instead, it is a description of the amount of
 * time, such as "6 Hours".</p>
 *
 * <p>The period is modeled as a directed amount of time, meaning that individual parts of the period may be negative.
 *
 * <p> This class is based on {@link Period} but extends it with weeks and time information.
 *
 * @param years Years as part of a period.
 * @param months Months as part of a period.
 * @param weeks Weeks as part of a period.
 * @param days Days as part of a period.
 * @param hours Hours as part of a period.
 * @param minutes Minutes as part of a period.
 * @param seconds Seconds as part of a period.
 */
public record NominalPeriod(
    long years,
    long months,
    long weeks,
    long days,
    long hours,
    long minutes,
    long seconds
) implements TemporalAmount, Serializable {
    /** The zero period. */
    public static final NominalPeriod ZERO = new NominalPeriod(0L, 0L, 0L, 0L, 0L, 0L, 0L);

    /**
     * The pattern for parsing.
     *
     * <pre>{@code
     *  regex         = sign + 'P' + years + separator + months + separator + weeks + separator + days + separator + timeSeparator + hours + timeAmount separator + minutes + timeAmount + separator + seconds + timeAmount
     *  sign          = [ '-' / '+' ]
     *  separator     = 'Y' / 'M' / 'W' / 'D';
     *  timeSeparator = 'T'
     *
     *  seconds       = digits [ decimalSeparator digits ] 'S'
     *  digits        = 1..n(ascii) [ decimalSeparator 0..9(ascii) ]
     *  decimalSeparator = '.' or ','
     * }</pre>
     */
    private static final Pattern PATTERN = Pattern.compile(
        "([-+]?)P(?:([-+]?\\d+)Y)?"
            + "(?:([-+]?\\d+)M)?(?:([-+]?\\d+)W)?"
            + "(?:([-+]?\\d+)D)?"
            + "(T(?:([-+]?\\d+)H)?(?:([-+]?\\d+)M)?(?:([-+]?\\d+)(?:[.,](\\d{0,9}))?S)?)?",
        Pattern.CASE_INSENSITIVE
    );

    /** Supported units. */
    private static final List<@NonNull TemporalUnit> UNITS =
        List.of(
            ChronoUnit.YEARS,
            ChronoUnit.MONTHS,
            ChronoUnit.WEEKS,
            ChronoUnit.DAYS,
            ChronoUnit.HOURS,
            ChronoUnit.MINUTES,
            ChronoUnit.SECONDS
        );

    /**
     * A null unit, or one that is not a ChronoUnit, maps to FOREVER. That falls into the default
     * branch, so any unit outside UNITS throws UnsupportedTemporalTypeException.
     */
    @Override
    public long get(final @Nullable TemporalUnit unit) {
        return switch (unit instanceof ChronoUnit chronoUnit ? chronoUnit : ChronoUnit.FOREVER) {
            case YEARS -> years;
            case MONTHS -> months;
            case WEEKS -> weeks;
            case DAYS -> days;
            case HOURS -> hours;
            case MINUTES -> minutes;
            case SECONDS -> seconds;
            default -> throw new UnsupportedTemporalTypeException("Unsupported unit: " + unit);
        };
    }

    /**
     * @return Standard Java {@code java.time.Duration} representation of this period.
     *
     * @throws DateTimeException Thrown, when this instance contains months or years.
     */
    public Duration toStandardDuration() throws DateTimeException {
        // Months are checked before years, so a period with both reports the months error.
        if (months != 0) {
            throw new DateTimeException("Cannot convert to Duration as this period contains months and months vary in length");
        } else if (years != 0) {
            throw new DateTimeException("Cannot convert to Duration as this period contains years and years vary in length");
        }

        // A week is a fixed 7 days. For example, P1W2DT3H becomes 9 days plus 3 hours.
        return Duration.ofDays(weeks * 7 + days).plusHours(hours).plusMinutes(minutes).plusSeconds(seconds);
    }

    @Override
    public List<@NonNull TemporalUnit> getUnits() {
        // Returns the shared immutable list, ordered from years down to seconds.
        return UNITS;
    }

    @Override
    public Temporal addTo(Temporal temporal) {
        // Units are applied from largest to smallest. Adding months clamps to the month's last
        // day, so adding days before or after months can land on different dates. Zero fields are
        // skipped, so a date-only Temporal such as LocalDate accepts a period with no time parts.
        // A non-zero hour, minute or second would throw there.
        if (years != 0) {
            temporal = temporal.plus(years, ChronoUnit.YEARS);
        }

        if (months != 0) {
            temporal = temporal.plus(months, ChronoUnit.MONTHS);
        }

        if (weeks != 0) {
            temporal = temporal.plus(weeks, ChronoUnit.WEEKS);
        }

        if (days != 0) {
            temporal = temporal.plus(days, ChronoUnit.DAYS);
        }

        if (hours != 0) {
            temporal = temporal.plus(hours, ChronoUnit.HOURS);
        }

        if (minutes != 0) {
            temporal = temporal.plus(minutes, ChronoUnit.MINUTES);
        }

        if (seconds != 0) {
            temporal = temporal.plus(seconds, ChronoUnit.SECONDS);
        }

        return temporal;
    }

    @Override
    public Temporal subtractFrom(Temporal temporal) {
        // Same largest-first order and zero skipping as addTo, so the same clamping and unit rules
        // apply when subtracting.
        if (years != 0) {
            temporal = temporal.minus(years, ChronoUnit.YEARS);
        }

        if (months != 0) {
            temporal = temporal.minus(months, ChronoUnit.MONTHS);
        }

        if (weeks != 0) {
            temporal = temporal.minus(weeks, ChronoUnit.WEEKS);
        }

        if (days != 0) {
            temporal = temporal.minus(days, ChronoUnit.DAYS);
        }

        if (hours != 0) {
            temporal = temporal.minus(hours, ChronoUnit.HOURS);
        }

        if (minutes != 0) {
            temporal = temporal.minus(minutes, ChronoUnit.MINUTES);
        }

        if (seconds != 0) {
            temporal = temporal.minus(seconds, ChronoUnit.SECONDS);
        }

        return temporal;
    }

    @Override
    public String toString() {
        // The day part is written only when it is non-zero or every field is zero, so ZERO renders
        // as "P0D". Each field keeps its own sign, for example "P-1Y2M". parse accepts that
        // per-field sign.
        final boolean hasDate = (years != 0L || months != 0L || weeks != 0L || days != 0L);
        final boolean hasTime = (hours != 0L || minutes != 0L || seconds != 0L);
        // A time part with no date part gives, for example, "PT2H30S" for 2 hours and 30 seconds.
        return "P"
            + (years != 0L ? years + "Y" : "")
            + (months != 0L ? months + "M" : "")
            + (weeks != 0L ? weeks + "W" : "")
            + (days == 0L && (hasDate || hasTime) ? "" : days + "D")
            + (hasTime
                ? "T"
                    + (hours != 0L ? hours + "H" : "")
                    + (minutes != 0L ? minutes + "M" : "")
                    + (seconds != 0L ? seconds + "S" : "")
                : "");
    }

    /**
     * @param duration Duration to be converted to a NominalPeriod.
     *
     * @return {@link NominalPeriod} without additional periods for years, months and weeks.
     */
    public static NominalPeriod of(final Duration duration) {
        // Only the per-unit parts are taken, and sub-second nanos are dropped. For example, 26
        // hours and 5 seconds gives 1 day, 2 hours, 0 minutes and 5 seconds.
        return new NominalPeriod(
            0,
            0,
            0,
            duration.toDaysPart(),
            duration.toHoursPart(),
            duration.toMinutesPart(),
            duration.toSecondsPart()
        );
    }

    /**
     * @param period Period to convert to a {@link NominalPeriod}.
     *
     * @return {@link NominalPeriod} without additional periods for hours, minutes and seconds.
     */
    public static NominalPeriod of(final Period period) {
        // Period holds weeks as days, so the weeks field here is always 0. Period.ofWeeks(2)
        // arrives as 14 days.
        return new NominalPeriod(
            period.getYears(),
            period.getMonths(),
            0,
            period.getDays(),
            0,
            0,
            0
        );
    }

    /**
     * Obtains a period from a text string such as {@code PnYnMnWnDTnHnMn.nS}.
     *
     * <p>This will parse the string produced by {@code toString()}. A decimal point may be used
     * as well as a comma for fractional seconds.</p>
     *
     * <p>Example string: {@code "P1Y2M3W4DT23H59M59.99999S"}.
     *
     * @param text Text to parse, not {@code null}.
     *
     * @return The parsed period, not {@code null}.
     * @throws DateTimeParseException If the text cannot be parsed to a period.
     */
    public static NominalPeriod parse(final CharSequence text) {
        // Check for non-null text.
        Objects.requireNonNull(text, "text");

        // matches() requires the whole text to fit, and the pattern ignores case, so "p1y" is
        // accepted. Every part is optional, so "P" and "PT" also match and yield ZERO.
        final Matcher matcher = PATTERN.matcher(text);
        if (matcher.matches()) {
            // Group 1 always takes part, possibly empty, so its start is never negative. A leading
            // '-' multiplies every field, so "-P1Y-2M" gives -1 years and 2 months.
            final int signStart = matcher.start(1);
            final int negate =
                ((matcher.end(1) > signStart) && text.charAt(signStart) == '-' ? -1 : 1);

            final int yearStart = matcher.start(2);
            final int yearEnd = matcher.end(2);

            final int monthStart = matcher.start(3);
            final int monthEnd = matcher.end(3);

            final int weekStart = matcher.start(4);
            final int weekEnd = matcher.end(4);

            final int dayStart = matcher.start(5);
            final int dayEnd = matcher.end(5);

            // Group 6 is the whole 'T' section and is not read; the time fields start at group 7.
            final int hourStart = matcher.start(7);
            final int hourEnd = matcher.end(7);

            final int minuteStart = matcher.start(8);
            final int minuteEnd = matcher.end(8);

            final int secondStart = matcher.start(9);
            final int secondEnd = matcher.end(9);

            final int fractionStart = matcher.start(10);
            final int fractionEnd = matcher.end(10);

            try {
                // "Parse".
                final int years = parseNumber(text, yearStart, yearEnd, negate, "years");
                // An absent group reports start -1, which parseNumber turns into 0.
                final int months = parseNumber(text, monthStart, monthEnd, negate, "months");
                final int weeks = parseNumber(text, weekStart, weekEnd, negate, "weeks");
                final int days = parseNumber(text, dayStart, dayEnd, negate, "days");
                final int hours = parseNumber(text, hourStart, hourEnd, negate, "hours");
                final int mins = parseNumber(text, minuteStart, minuteEnd, negate, "minutes");
                final int seconds = parseNumber(text, secondStart, secondEnd, negate, "seconds");
                // The fraction is parsed unsigned. It only reaches the Duration below, and
                // toSeconds() drops it, so "PT59.99999S" yields 59 seconds. A separator with no
                // digits, as in "PT1.S", gives an empty range and fails below as a parse error.
                final int nanos = parseFraction(text, fractionStart, fractionEnd, 1);

                // Optimization try "shortcut".
                final long secs = Duration.ofSeconds(seconds, nanos).toSeconds();
                // An all-zero result returns the shared ZERO constant. Parsed fields are limited
                // to int range even though the record stores longs.
                return ((years == 0) && (months == 0) && (weeks == 0) && (days == 0) && (hours == 0) && (mins == 0) && (secs == 0)
                    ? ZERO
                    : new NominalPeriod(years, months, weeks, days, hours, mins, secs)
                );
            } catch (NumberFormatException ex) {
                // Number overflow from Integer.parseInt ends here; the error index is always 0
                // rather than the position of the bad field.
                throw new DateTimeParseException(
                    "Text cannot be parsed to a NominalPeriod",
                    text,
                    0,
                    ex
                );
            }
        } else {
            throw new DateTimeParseException(
                "Text cannot be parsed to a NominalPeriod",
                text,
                0
            );
        }
    }

    /**
     * Parses the fractional part of the duration, converting to an integer.
     *
     * @param text The text to parse, not null.
     * @param start The start position, valid.
     * @param end The end position, valid.
     * @param negate Whether the value should be negated.
     *
     * @return The parsed value.
     */
    private static int parseFraction(final CharSequence text, final int start, final int end, final int negate) {
        // A negative start means the fraction group did not take part.
        if (start < 0) {
            return 0;
        }
        // Scales the digits to nanoseconds. "5" becomes 500,000,000 and "99999" becomes
        // 999,990,000. At most 9 digits are allowed, so the result stays within int.
        int fraction = Integer.parseInt(text, start, end, 10);
        int i = end - start;
        while (i < 9) {
            fraction *= 10;
            i++;
        }
        return fraction * negate;
    }

    /**
     * Parses the number, optionally handling negation.
     *
     * @param text The text to parse, not null.
     * @param start The start position.
     * @param end The end position.
     * @param negate Whether the value should be negated.
     * @param errorText The text to use for the error.
     *
     * @return the parsed value.
     * @throws DateTimeParseException If negating the number overflows.
     */
    private static int parseNumber(
        final CharSequence text,
        final int start,
        final int end,
        final int negate,
        final String errorText
    ) {
        try {
            // multiplyExact catches negating Integer.MIN_VALUE. For example, "-P-2147483648Y"
            // fails here instead of wrapping around.
            return start < 0 ? 0 : Math.multiplyExact(Integer.parseInt(text, start, end, 10), negate);
        } catch (ArithmeticException ex) {
            throw new DateTimeParseException(
                "Text cannot be parsed to a NominalPeriod: " + errorText,
                text,
                0,
                ex
            );
        }
    }
}
