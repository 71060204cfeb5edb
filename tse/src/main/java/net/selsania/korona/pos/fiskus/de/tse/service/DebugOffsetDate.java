/*
 * Turns an optional configured date into a time shift relative to a given day, with LocalDate.MIN
 * meaning no shift. The configured date comes from a system property that is read once, when the
 * class initializes.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.Properties;

public record DebugOffsetDate(LocalDate value) {
    public DebugOffsetDate {
        Objects.requireNonNull(value);
    }

    public Duration toDurationAt(LocalDate date) {
        try {
            // Measures from midnight of date to midnight of value. A value two days after date
            // gives 48 hours, and an earlier value gives a negative duration. Arithmetic or date
            // errors fall back to zero.
            return LocalDate.MIN.equals(this.value) ? Duration.ZERO : Duration.between(date.atStartOfDay(), this.value.atStartOfDay());
        } catch (ArithmeticException | DateTimeException e) {
            return Duration.ZERO;
        }
    }

    public Duration toDurationAtToday() {
        return toDurationAt(LocalDate.now());
    }

    private static LocalDate of(Properties properties) {
        try {
            String prop = properties.getProperty("net.selsania.korona.pos.fiskus.de.tse.service.DebugOffsetDate.value", "");
            // A missing property, empty text or text that is not ISO yyyy-MM-dd all map to
            // LocalDate.MIN, the no-offset marker.
            return prop.isEmpty() ? LocalDate.MIN : LocalDate.parse(prop);
        } catch (DateTimeParseException e) {
            return LocalDate.MIN;
        }
    }

    public static final DebugOffsetDate OF_SYSTEM_PROPERTY = new DebugOffsetDate(of(System.getProperties()));
}
