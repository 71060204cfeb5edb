/*
 * Represents the character encoding named for process data. ASCII and UTF-8 are Defined constants,
 * and any other charset or name is kept as an Undefined value. Lookups by Charset or by name
 * return a matching constant first and otherwise fall back to Undefined, and toCharset turns
 * either form back into a Java Charset.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Encoding of {@link ProcessData}.
 */
public sealed interface ProcessDataEncoding extends Serializable permits ProcessDataEncoding.Defined,
                                                                         ProcessDataEncoding.Undefined {
    @Override
    boolean equals(@Nullable Object obj);
    @Override
    int hashCode();
    Charset toCharset();
    @Override
    String toString();
    /**
     * Possible values for processDataEncoding.
     */
    enum Defined implements ProcessDataEncoding {
        ASCII("ASCII"),
        UTF_8("UTF-8"),
        ;
        private final String value;
        private final Charset charset;
        Defined(String value) {
            this.value = value;
            // Runs during enum initialisation; both names resolve to charsets that every Java
            // platform supports.
            this.charset = Charset.forName(value);
        }
        @Override
        public Charset toCharset() {
            return charset;
        }
        @Override
        public String toString() {
            return value;
        }
        public static Optional<ProcessDataEncoding.@NonNull Defined> fromCharset(Charset charset) {
            // Compares Charset objects rather than names, so the US-ASCII charset still finds
            // ASCII.
            return Stream.of(values()).filter(value -> value.charset.equals(charset)).findFirst();
        }
        public static Optional<ProcessDataEncoding.@NonNull Defined> fromString(String str) {
            // Exact name match only, so "US-ASCII" or "utf-8" gives an empty result even though
            // fromCharset would match their charsets.
            return Stream.of(values()).filter(value -> value.value.equals(str)).findFirst();
        }
    }
    record Undefined(String value) implements StringValue, ProcessDataEncoding {
        public Undefined {
            Objects.requireNonNull(value);
        }
        /**
         * Stores the charset's canonical name, so toCharset can resolve it again.
         */
        public Undefined(Charset charset) {
            this(charset.name());
        }
        @Override
        public Charset toCharset() {
            // Resolves the name on every call. An unknown or malformed name throws from
            // Charset.forName here, not when the Undefined is created.
            return Charset.forName(value);
        }
        @Override
        public String toString() {
            return value;
        }
    }
    static ProcessDataEncoding fromCharset(Charset value) {
        // The identity map widens the Optional so that orElseGet can supply an Undefined built
        // from the charset.
        return Defined.fromCharset(value).<ProcessDataEncoding>map(Function.identity()).orElseGet(() -> new Undefined(value));
    }
    static ProcessDataEncoding fromString(String value) {
        return Defined.fromString(value).<ProcessDataEncoding>map(Function.identity()).orElseGet(() -> new Undefined(value));
    }
}
