/*
 * Turns status key text into a StatusKey: a known key becomes a Defined enum constant, and any
 * other text becomes an Undefined record holding the lowercased text. The static fromString
 * lowercases the input, checks it against each constant's value and aliases, and otherwise falls
 * back to Undefined. Both kinds return their stored text from toString.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.StringValue;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public interface StatusKey extends Serializable {
    /**
     * Defined constants compare by enum identity, while Undefined compares by its value as a
     * record.
     */
    boolean equals(@Nullable Object obj);

    int hashCode();

    String toString();

    public enum Defined implements StatusKey {
        /**
         * DEMO passes no aliases, so its alias set is empty and only "demo" matches it.
         */
        DEMO("demo");

        private final Set<@NonNull String> aliases;
        private final String value;

        Defined(String value, String... aliases) {
            // The value and aliases are stored in lowercase, so matching expects lowercase input.
            this.value = value.toLowerCase(Locale.ROOT);
            this.aliases = Stream.of(aliases).map(str -> {
                return str.toLowerCase(Locale.ROOT);
            }).collect(Collectors.toSet());
        }

        /**
         * Case-sensitive; the caller passes text already lowercased, as fromString below does.
         */
        public boolean is(String str) {
            return this.value.equals(str) || this.aliases.contains(str);
        }

        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Returns the first constant in declaration order that matches; returns empty when none
         * does.
         */
        static Optional<@NonNull Defined> fromString(String str) {
            return Stream.of(values()).filter(value -> {
                return value.is(str);
            }).findFirst();
        }
    }

    public record Undefined(String value) implements StringValue, StatusKey {
        public Undefined {
            Objects.requireNonNull(value);
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Lowercases first, then prefers a Defined constant: "DEMO" gives Defined.DEMO, and "Foo"
     * gives Undefined("foo").
     */
    static StatusKey fromString(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        // The explicit type argument widens Optional<Defined> to Optional<StatusKey>, so orElseGet
        // can supply an Undefined.
        return Defined.fromString(lower).<StatusKey>map(Function.identity()).orElseGet(() -> {
            return new Undefined(lower);
        });
    }
}
