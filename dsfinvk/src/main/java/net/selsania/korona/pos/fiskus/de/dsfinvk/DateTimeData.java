/*
 * Holds a non-null ZonedDateTime and converts it to and from Date, Instant, LocalDateTime,
 * OffsetDateTime and text. Factories without their own offset (Date, Instant, LocalDateTime) place
 * the value in UTC. A local date-time is read as UTC, not as the system zone. fromZonedDateTime
 * returns the shared EPOCH instance when its argument equals it.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

public record DateTimeData(ZonedDateTime value) implements Comparable<@NonNull DateTimeData>, Serializable {

    public static final DateTimeData EPOCH = new DateTimeData(ZonedDateTime.ofInstant(Instant.EPOCH, ZoneOffset.UTC));

    /**
     * Prints date, 'T', hour and minute, then nested optional seconds and a fraction of exactly
     * three digits followed by the offset id. EPOCH prints as 1970-01-01T00:00:00.000Z, and nanos
     * are cut to milliseconds. The offset sits inside both optional sections, and parsing into a
     * ZonedDateTime needs it. fromString therefore needs text with seconds, three fraction digits
     * and an offset.
     */
    private static final DateTimeFormatter FORMAT = new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .appendLiteral('T')
            .appendValue(ChronoField.HOUR_OF_DAY, 2)
            .appendLiteral(':')
            .appendValue(ChronoField.MINUTE_OF_HOUR, 2)
            .optionalStart()
            .appendLiteral(':')
            .appendValue(ChronoField.SECOND_OF_MINUTE, 2)
            .optionalStart()
            .appendFraction(ChronoField.NANO_OF_SECOND, 3, 3, true)
            .appendOffsetId()
            .toFormatter(Locale.ROOT);

    public DateTimeData {
        Objects.requireNonNull(value);
    }

    /**
     * ZonedDateTime orders by instant first, then by local time and zone. Two values at the same
     * instant but with different offsets therefore do not compare as zero.
     */
    @Override
    public int compareTo(final DateTimeData other) {
        return value.compareTo(other.value);
    }

    /**
     * Keeps millisecond precision only; any finer nanos are dropped.
     */
    public Date toDate() {
        return new Date(toInstant().toEpochMilli());
    }

    public Instant toInstant() {
        return value.toInstant();
    }

    public LocalDateTime toLocalDateTime() {
        return value.toLocalDateTime();
    }

    public OffsetDateTime toOffsetDateTime() {
        return value.toOffsetDateTime();
    }

    @Override
    public String toString() {
        return FORMAT.format(value);
    }

    public ZonedDateTime toZonedDateTime() {
        return value;
    }

    public static DateTimeData fromDate(final Date value) {
        return DateTimeData.fromInstant(value.toInstant());
    }

    public static DateTimeData fromInstant(final Instant value) {
        return DateTimeData.fromZonedDateTime(ZonedDateTime.ofInstant(value, ZoneOffset.UTC));
    }

    public static DateTimeData fromLocalDateTime(final LocalDateTime value) {
        return DateTimeData.fromZonedDateTime(ZonedDateTime.of(value, ZoneOffset.UTC));
    }

    public static DateTimeData fromOffsetDateTime(final OffsetDateTime value) {
        return DateTimeData.fromZonedDateTime(value.toZonedDateTime());
    }

    public static DateTimeData fromString(final String value) {
        return new DateTimeData(ZonedDateTime.parse(value, FORMAT));
    }

    /**
     * ZonedDateTime.equals also compares offset and zone. 1970-01-01T01:00+01:00 is the same
     * instant as EPOCH, yet it gets a new instance.
     */
    public static DateTimeData fromZonedDateTime(final ZonedDateTime value) {
        if (value.equals(DateTimeData.EPOCH.value)) {
            return DateTimeData.EPOCH;
        }
        return new DateTimeData(value);
    }
}
