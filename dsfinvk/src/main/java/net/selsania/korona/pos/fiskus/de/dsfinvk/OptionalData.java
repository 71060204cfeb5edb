/*
 * Models an optional value as one of two records: Just holds a non-null value and Nothing holds
 * none. Both convert to Optional or Stream. toString gives the value's text for Just and an empty
 * string for Nothing.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public sealed interface OptionalData<T> permits OptionalData.Just, OptionalData.Nothing {

    Optional<T> toOptional();

    Stream<T> toStream();

    /**
     * The compact constructor throws NullPointerException on null, so just(null) fails; ofNullable
     * should be used for values that may be missing.
     */
    record Just<T>(@NonNull T value) implements OptionalData<T> {
        public Just {
            Objects.requireNonNull(value);
        }

        @Override
        public Optional<T> toOptional() {
            return Optional.of(value);
        }

        @Override
        public Stream<T> toStream() {
            return Stream.of(value);
        }

        @Override
        public String toString() {
            return value.toString();
        }
    }

    /**
     * nothing() creates a new instance each time. Being records without components, any two
     * Nothing values are still equal.
     */
    record Nothing<T>() implements OptionalData<T> {
        @Override
        public Optional<T> toOptional() {
            return Optional.empty();
        }

        @Override
        public Stream<T> toStream() {
            return Stream.empty();
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * A present Optional becomes Just and an empty one becomes Nothing.
     */
    static <T> OptionalData<T> fromOptional(final Optional<T> opt) {
        return opt
                .map(OptionalData::just)
                .orElseGet(OptionalData::nothing);
    }

    static <T> OptionalData<T> just(@NonNull final T data) {
        return new Just<>(data);
    }

    static <T> OptionalData<T> nothing() {
        return new Nothing<>();
    }

    static <T> OptionalData<T> ofNullable(@Nullable final T value) {
        return OptionalData.fromOptional(Optional.ofNullable(value));
    }
}
