package net.selsania.korona.pos.calculations.core;

import java.io.Serializable;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Represents an optional value, which may or may not be present. Similar to {@link Optional}, but serializable.
 *
 * @param <T> Type of wrapped value.
 */
public sealed interface Maybe<T> extends Serializable {
    /**
     * A {@link Maybe} representing no value.
     *
     * @param <T> Wrapped value type.
     */
    record Empty<T>() implements Maybe<T> {
        /** Singleton instance. */
        private static final Maybe.Empty<?> INSTANCE = new Maybe.Empty<>();

        /**
         * The predicate is checked for null even though it is never called, so a null filter fails
         * the same way on both variants.
         */
        @Override
        public Maybe<T> filter(final Predicate<@NonNull ? super T> filter) {
            Objects.requireNonNull(filter);
            return Maybe.empty();
        }

        /**
         * A null mapping is rejected here too, so callers get the same failure whether or not a
         * value is present.
         */
        @Override
        public <R> Maybe<R> flatMap(final Function<@NonNull ? super T, @NonNull Maybe<R>> mapping) {
            Objects.requireNonNull(mapping);
            return Maybe.empty();
        }

        @Override
        public void ifPresent(final Consumer<@NonNull ? super T> action) {
            // No action - no value to consume
        }

        @Override
        public void ifPresentOrElse(
            final Consumer<@NonNull ? super T> oneAction,
            final Runnable emptyAction
        ) {
            // Only emptyAction runs; oneAction is never touched and is not checked for null on
            // this path.
            emptyAction.run();
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public boolean isPresent() {
            return false;
        }

        @Override
        public <R> Maybe<R> map(final Function<@NonNull ? super T, @Nullable ? extends R> mapping) {
            Objects.requireNonNull(mapping);
            return Maybe.empty();
        }

        @Override
        public Maybe<T> or(final Supplier<@NonNull ? extends Maybe<? extends T>> optionSource) {
            // The supplier yields a Maybe of some subtype of T. Its values can still be read as T,
            // so the cast only widens the static type. The supplier is called only on this
            // variant; Just never calls it.
            @SuppressWarnings("unchecked")
            final Maybe<T> result = (Maybe<T>) optionSource.get();
            return result;
        }

        @Override
        public T orElse(final T alternative) {
            return alternative;
        }

        @Override
        public T orElseGet(final Supplier<T> alternative) {
            // The supplier is called only when empty, so a costly default is built only when it is
            // needed.
            return alternative.get();
        }

        @Override
        public @NonNull T orElseThrow() throws NoSuchElementException {
            throw new NoSuchElementException("No value present");
        }

        @Override
        public <X extends Throwable> @NonNull T orElseThrow(
            final Supplier<? extends @NonNull X> exceptionSource
        ) throws X {
            // Throwing a null reference would itself raise a NullPointerException; this makes the
            // failure explicit at the supplier's result.
            throw Objects.requireNonNull(exceptionSource.get());
        }

        @Override
        public Stream<@NonNull T> stream() {
            return Stream.empty();
        }

        @Override
        public List<@NonNull T> toList() {
            return List.of();
        }

        @Override
        public Optional<@NonNull T> toOptional() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            // Renders like an empty list; Just renders its value in brackets, so Maybe.of(5)
            // prints as "[5]".
            return "[]";
        }
    }

    /**
     * A {@link Maybe} representing an non-null value.
     *
     * @param <T> Wrapped value type.
     */
    record Just<T>(@NonNull T value) implements Maybe<@NonNull T> {
        /** Constructs a new instance with given {@code value}. */
        public Just {
            // Check for non-null value.
            Objects.requireNonNull(value);
        }

        @Override
        public Maybe<T> filter(final Predicate<@NonNull ? super T> filter) {
            // A passing predicate returns this same instance rather than a new wrapper.
            return (filter.test(value)
                ? this
                : Maybe.empty()
            );
        }

        @Override
        public <R> Maybe<R> flatMap(final Function<@NonNull ? super T, @NonNull Maybe<R>> mapping) {
            // The mapping must return a Maybe, never null; a null result fails here instead of
            // later.
            return Objects.requireNonNull(mapping.apply(value));
        }

        @Override
        public void ifPresent(final Consumer<@NonNull ? super T> action) {
            action.accept(value);
        }

        @Override
        public void ifPresentOrElse(
            final Consumer<@NonNull ? super T> oneAction,
            final Runnable emptyAction
        ) {
            oneAction.accept(value);
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean isPresent() {
            return true;
        }

        @Override
        public <R> Maybe<R> map(final Function<@NonNull ? super T, @Nullable ? extends R> mapping) {
            // A null mapping result becomes empty through ofNullable, so map can never produce a
            // Just that holds null.
            return ofNullable(mapping.apply(value));
        }

        @Override
        public @NonNull T orElse(final T alternative) {
            return value;
        }

        @Override
        public Maybe<@NonNull T> or(
            final Supplier<? extends @NonNull Maybe<? extends T>> optionSource
        ) {
            // Always return existing instance.
            return this;
        }

        @Override
        public @NonNull T orElseGet(final Supplier<T> alternative) {
            // The supplier is unused but still null-checked, so a null supplier fails the same way
            // as in Empty.
            Objects.requireNonNull(alternative);
            return value;
        }

        @Override
        public @NonNull T orElseThrow() {
            return value;
        }

        @Override
        public <X extends Throwable> @NonNull T orElseThrow(
            final Supplier<? extends @NonNull X> exceptionSource
        ) {
            // exceptionSource is never called here, because a value is always present.
            return value;
        }

        @Override
        public Stream<@NonNull T> stream() {
            return Stream.of(value);
        }

        @Override
        public List<@NonNull T> toList() {
            return List.of(value);
        }

        @Override
        public Optional<@NonNull T> toOptional() {
            return Optional.of(value);
        }

        @Override
        public String toString() {
            return "[" + value + "]";
        }
    }

    /**
     * Checks whether the wrapped value is absent ({@link Empty}) or if the predicate evaluates to {@code false}.
     *
     * @param filter Predicate to apply to this one's value.
     *
     * @return {@code this}, if this is present and {@code predicate} evaluates to {@code true}; otherwise, returns an
     * {@link Empty} instance.
     *
     * @throws NullPointerException Thrown, when {@code predicate} is {@code null}.
     */
    Maybe<T> filter(final Predicate<@NonNull ? super T> filter);

    /**
     * Combines two {@link Maybe}s into one {@link Maybe}. Returns empty ({@link Empty} - like), if this is empty OR
     * when the {@code mapping} returns empty.
     *
     * @param mapping The mapping function.
     * @param <R> The type of the other one's value.
     *
     * @return {@code this} concatenated with the other one into a new {@link Maybe}, which is basically the
     * cross-section of both {@link Maybe} instances.
     *
     * @throws NullPointerException Thrown, when {@code mapping} is {@code null} or returns {@code null}.
     */
    <R> Maybe<R> flatMap(final Function<@NonNull ? super T, @NonNull Maybe<R>> mapping);

    /**
     * Executes the given {@code action} on this one's value.
     *
     * @param action Consumer to take when this one is present.
     */
    void ifPresent(final Consumer<@NonNull ? super T> action);

    /**
     * Executes the given {@code oneAction} if this one has a value and {@code emptyAction} if this one is empty.
     *
     * @param oneAction Action to take if this one has a value.
     * @param emptyAction Action to take if this one is empty.
     */
    void ifPresentOrElse(
        final Consumer<@NonNull ? super T> oneAction,
        final Runnable emptyAction
    );

    /** @return Whether this one does not contain a value. */
    boolean isEmpty();

    /** @return Whether this one contains a value. */
    boolean isPresent();

    /**
     * Creates a new {@link Maybe} with value {@code mapping(this.one)} or an {@link Empty} instance, if this is empty.
     *
     * @param mapping The mapping function.
     * @param <R> The mapping result type.
     *
     * @return {@code new Maybe(mapping(get())} or an {@link Empty} instance, if this one has no value.
     *
     * @throws NullPointerException Thrown, when {@code mapping} is {@code null}.
     */
    <R> Maybe<R> map(final Function<@NonNull ? super T, @Nullable ? extends R> mapping);

    /**
     * @param optionSource Supplier to creating an {@link Maybe} alternative value, if this has none.
     *
     * @return {@code this}, if present, or the result of {@code optionSource}.
     */
    Maybe<T> or(final Supplier<@NonNull ? extends Maybe<? extends T>> optionSource);

    /**
     * @param alternative Alternate value to return, if this has none.
     *
     * @return {@code this}, if present, or {@code alternative}.
     */
    T orElse(final T alternative);

    /**
     * @param alternative Supplier to create an alternative value, if this has none.
     *
     * @return {@code this}, if present, or the result of {@code alternative}.
     *
     * @throws NullPointerException Thrown, when {@code alternative} is {@code null}.
     */
    T orElseGet(final Supplier<T> alternative);

    /**
     * @return This one's value.
     *
     * @throws NoSuchElementException Thrown, when this one has no value.
     */
    @NonNull T orElseThrow() throws NoSuchElementException;

    /**
     * @param exceptionSource Supplier to create an exception to throw, if this has none.
     * @param <X> Concrete exception type.
     *
     * @return {@code this}, if present.
     *
     * @throws X Thrown, when the value is absent. Clients of this function are responsible for providing the
     * parameterized exception type.
     */
    <X extends Throwable> @NonNull T orElseThrow(
        final Supplier<? extends @NonNull X> exceptionSource
    ) throws X;

    /**
     * Returns a stream with this one's value or an empty stream, if this one has no value.
     *
     * @return Stream with this one's value or an empty stream, if this one has no value.
     */
    Stream<@NonNull T> stream();

    /**
     * Creates a list with this one's value or an empty list, if empty.
     *
     * @return List with this one's value or an empty list, if empty.
     */
    List<@NonNull T> toList();

    /** @return {@code Optional} containing this one's value or {@link Optional#empty()}, if this one is empty. */
    Optional<@NonNull T> toOptional();

    /**
     * Empty {@link Maybe}.
     *
     * @param <T> Wrapped value type.
     *
     * @return Empty Maybe - Always the same object instance (per type).
     */
    static <T> Maybe<@NonNull T> empty() {
        // Empty has no state, so one shared instance can stand for every T. Being a record with no
        // components, all Empty instances are also equal under equals().
        @SuppressWarnings("unchecked") final Maybe<@NonNull T> result = (Maybe<@NonNull T>) Maybe.Empty.INSTANCE;
        return result;
    }

    /**
     * @param value Value to wrap.
     * @param <T> Type of wrapped value.
     *
     * @return New non-empty {@link Maybe} instance holding {@code value}.
     *
     * @throws NullPointerException Thrown, when {@code value} is {@code null}.
     */
    static <T> Maybe<@NonNull T> of(final @NonNull T value) {
        // The Just constructor rejects null, so of(null) throws NullPointerException.
        return new Maybe.Just<>(value);
    }

    /**
     * @param maybeOne Value to wrap - may be {@code null}.
     * @param <T> Type of wrapped value.
     *
     * @return Empty {@link Maybe} for {@code maybeOne == null} or new non-empty {@link Maybe} instance holding
     * {@code maybeOne}.
     */
    static <@NonNull T> Maybe<@NonNull T> ofNullable(final @Nullable T maybeOne) {
        return (maybeOne == null ? empty() : of(maybeOne));
    }

    /**
     * Converts a Java {@code Optional} to a {@link Maybe}.
     *
     * @param maybeOne {@code Optional} to convert.
     * @param <T> Type of wrapped value.
     *
     * @return Empty {@link Maybe} for {@code maybeOne == Optional#empty()} or new non-empty {@link Maybe} instance
     * holding {@code maybeOne}'s value.
     */
    static <T> Maybe<@NonNull T> ofOptional(final Optional<@NonNull T> maybeOne) {
        // A present Optional never holds null, so Maybe::of cannot throw here. A null Optional
        // argument throws NullPointerException.
        return maybeOne.map(Maybe::of).orElseGet(Maybe::empty);
    }
}
