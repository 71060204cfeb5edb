/*
 * Represents a log time format value. Names from the Defined set map to their constant, and any
 * other string is kept as an Undefined value, so unknown formats survive and print back through
 * toString. Each Defined constant carries its name, a pattern for documentation and a pattern in
 * date-formatter letters.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Possible values for logTimeFormat.
 */
public sealed interface LogTimeFormat extends Serializable permits LogTimeFormat.Defined,
                                                                  LogTimeFormat.Undefined {
    @Override
    boolean equals(@Nullable Object obj);
    @Override
    int hashCode();
    @Override
    @NonNull String toString();
    enum Defined implements LogTimeFormat {
        GENERALIZED_TIME("generalizedTime", "YYYYMMDDhhmmssZ", "yyyyMMddHHmmssX"),
        GENERALIZED_TIME_WITH_MILLISECONDS("generalizedTimeWithMilliseconds", "YYYYMMDDhhmmss.fffZ", "yyyyMMddHHmmss.SSSX"),
        UNIX_TIME("unixTime", "", ""),
        UTC_TIME("utcTime", "YYMMDDhhmmZ", "yyMMddHHmmX"),
        UTC_TIME_WITH_SECONDS("utcTimeWithSeconds", "YYMMDDhhmmssZ", "yyMMddHHmmssX"),
        ;
        private final String value;
        private final String docFormat;
        private final String format;
        /**
         * value is the name that fromString matches and toString prints; format is kept
         * package-private and holds the formatter pattern.
         */
        Defined(String value, String docFormat, String format) {
            this.value = value;
            this.docFormat = docFormat;
            this.format = format;
        }
        public String docFormat() {
            return docFormat;
        }
        @Override
        public String toString() {
            return value;
        }
        String format() {
            return format;
        }
        /**
         * The match is exact and case-sensitive on the name. For example, "utcTime" gives
         * UTC_TIME, while "UTCTIME" gives an empty result.
         */
        public static Optional<LogTimeFormat.@NonNull Defined> fromString(String str) {
            return Stream.of(values()).filter(value -> value.value.equals(str)).findFirst();
        }
    }
    record Undefined(String value) implements StringValue, LogTimeFormat {
        public Undefined {
            Objects.requireNonNull(value);
        }
        @Override
        public String toString() {
            return value;
        }
    }
    static LogTimeFormat fromString(String value) {
        // The identity map widens Optional<Defined> to Optional<LogTimeFormat> so that orElseGet
        // can supply an Undefined. For example, "foo" gives Undefined("foo"). A null value finds
        // no constant and then fails in Undefined's null check.
        return Defined.fromString(value).<LogTimeFormat>map(Function.identity()).orElseGet(() -> new Undefined(value));
    }
}
