package net.selsania.korona.pos.calculations.core;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

/**
 * Value-based implementations of selection sets, that may include or exclude individual set elements, include or
 * exclude all elements or include or exclude none.
 *
 * <p>The interface is implemented by the records
 * <ul>
 *  <li>{@code Include}: May contain explicit set elements. The empty set automatically qualifies as including
 *  none of the set elements.</li>
 *  <li>{@code Exclude}: May contain explicit set elements to be excluded. The empty set automatically qualifies as
 *  including all of the set elements.</li>
 *  <li>{@code IncludeOrAll}: May contain explicit set elements to be included. The empty set automatically
 *  qualifies as including all of the set elements.</li>
 *  <li>{@code ExcludeOrNone}: May contain explicit set elements to be excluded. The empty set automatically
 *  qualifies as including none of the set elements.</li>
 * </ul>
 *
 * @param <T> Set element type.
 */
public sealed interface SelectionSet<T> extends Serializable {
    /** Selection type, for creating a selection set dynamically. */
    enum Type {
        EXCLUDE,
        EXCLUDE_OR_NONE,
        INCLUDE,
        INCLUDE_OR_ALL;

        /**
         * Create a selection set using a potentially dynamically selected {@code Type}.
         *
         * @param elements Target elements.
         * @param <T> Element type.
         *
         * @return newly created {@code SelectionSet} of the given type.
         */
        public <T> SelectionSet<T> createSelectionSet(
            final Collection<@NonNull ? extends @NonNull T> elements
        ) {
            // The switch has no default, so adding a Type constant fails to compile until a case
            // is added here.
            return switch (this) {
                case INCLUDE -> new Include<>(elements);
                case EXCLUDE -> new Exclude<>(elements);
                case INCLUDE_OR_ALL -> new IncludeOrAll<>(elements);
                case EXCLUDE_OR_NONE -> new ExcludeOrNone<>(elements);
            };
        }
    }

    /**
     * Include permitted will include no elements, except for the ones explicitly listed as being
     * included.
     *
     * @param elements Explicitly included set elements.
     * @param <T> Included element type.
     */
    record Include<T>(
        Collection<@NonNull ? extends @NonNull T> elements
    ) implements SelectionSet<T> {
        /** Constructs a new instance. */
        public Include {
            // Make this instance "immutable" and resistant against changes to 'elements'.
            elements = Set.copyOf(elements);
        }

        /** Constructs a new instance. */
        @SafeVarargs
        public Include(final @NonNull T... elements) {
            // The compact constructor copies this list into a Set. Duplicates collapse, and a null
            // element throws NullPointerException.
            this(Arrays.asList(elements));
        }

        @Override
        public boolean anyMatch(final Predicate<T> predicate) {
            // True only when a listed element matches; an empty Include never matches.
            return elements.stream().anyMatch(predicate);
        }

        @Override
        public <U> SelectionSet.Include<U> map(
            final Function<? super @NonNull T, ? extends @NonNull U> mapping
        ) {
            // Elements that map to the same value merge into one.
            return new SelectionSet.Include<>(elements.stream().map(mapping).collect(Collectors.toSet()));
        }

        @Override
        public boolean contains(final T element) {
            // The stored set comes from Set.copyOf, so contains(null) throws NullPointerException.
            return elements.contains(element);
        }
    }

    /**
     * Exclude permitted will exclude no elements, except for the explicitly excluded ones.
     *
     * @param elements Explicitly excluded set elements.
     * @param <T> Excluded element type.
     */
    record Exclude<T>(
        Collection<@NonNull ? extends T> elements
    ) implements SelectionSet<T> {
        /** Constructs a new instance. */
        public Exclude {
            // Make this instance "immutable" and resistant against changes to 'elements'.
            elements = Set.copyOf(elements);
        }

        /** Constructs a new instance. */
        public Exclude() {
            // With nothing excluded, contains() is true for every element.
            this(Set.of());
        }

        /** Constructs a new instance. */
        @SafeVarargs
        public Exclude(final @NonNull T... elements) {
            this(Arrays.asList(elements));
        }

        @Override
        public boolean anyMatch(final Predicate<T> predicate) {
            // True when no listed element matches the predicate. With a predicate matching only b,
            // Exclude(a) gives true and Exclude(b) gives false. An empty Exclude gives true.
            return elements.stream().noneMatch(predicate);
        }

        @Override
        public <U> SelectionSet.Exclude<U> map(
            final Function<? super @NonNull T, ? extends @NonNull U> mapping
        ) {
            // The list may hold duplicates after mapping; the compact constructor's Set.copyOf
            // collapses them.
            return new SelectionSet.Exclude<>(elements.stream().map(mapping).toList());
        }

        @Override
        public boolean contains(final T element) {
            return !elements.contains(element);
        }
    }

    /**
     * Include or all will include specified elements or all elements if no set elements are explicitly listed.
     *
     * @param elements Explicitly included set elements.
     * @param <T> Included element type.
     */
    record IncludeOrAll<T>(
        Collection<@NonNull ? extends T> elements
    ) implements SelectionSet<T> {
        /** Constructs a new instance. */
        public IncludeOrAll {
            // Make this instance "immutable" and resistant against changes to 'elements'.
            elements = Set.copyOf(elements);
        }

        /** Constructs a new instance. */
        public IncludeOrAll() {
            this(Set.of());
        }

        /** Constructs a new instance. */
        @SafeVarargs
        public IncludeOrAll(final @NonNull T... elements) {
            this(Arrays.asList(elements));
        }

        @Override
        public boolean anyMatch(final Predicate<@NonNull T> predicate) {
            // An empty set answers true for any predicate, even one that matches nothing.
            return elements.isEmpty() || elements.stream().anyMatch(predicate);
        }

        @Override
        public <U> SelectionSet.IncludeOrAll<U> map(
            final Function<? super @NonNull T, ? extends @NonNull U> mapping
        ) {
            return new SelectionSet.IncludeOrAll<>(elements.stream().map(mapping).toList());
        }

        @Override
        public boolean contains(final T element) {
            // The empty set stands for every element.
            return (elements.isEmpty() || elements.contains(element));
        }
    }

    /**
     * Exclude or none will exclude specified elements, or include none if no set elements are explicitly listed.
     *
     * @param elements Explicitly excluded set elements.
     * @param <T> Excluded element type.
     */
    record ExcludeOrNone<T>(
        Collection<@NonNull ? extends T> elements
    ) implements SelectionSet<T> {
        /** Constructs a new instance. */
        public ExcludeOrNone {
            // Make this instance "immutable" and resistant against changes to 'elements'.
            elements = Set.copyOf(elements);
        }

        /** Constructs a new instance. */
        public ExcludeOrNone() {
            this(Set.of());
        }

        /** Constructs a new instance. */
        @SafeVarargs
        public ExcludeOrNone(final @NonNull T... elements) {
            this(Arrays.asList(elements));
        }

        @Override
        public boolean anyMatch(final Predicate<T> predicate) {
            // True only when elements are listed and none of them matches. ExcludeOrNone(a) gives
            // true for a predicate matching only b, and false for one matching a.
            return (!elements.isEmpty() && !elements.stream().anyMatch(predicate));
        }

        @Override
        public <U> SelectionSet.ExcludeOrNone<U> map(
            final Function<? super @NonNull T, ? extends @NonNull U> mapping
        ) {
            return new ExcludeOrNone<>(elements.stream().map(mapping).toList());
        }

        @Override
        public boolean contains(final T element) {
            // The empty set stands for no element, so contains() is false for everything.
            return (!elements.isEmpty() && !elements.contains(element));
        }
    }

    /**
     * @param maybeElement Maybe element to match the predicate.
     *
     * @return Result of {@link #anyMatch(Predicate)} with a predicate that matches only {@code maybeElement}'s
     * value. If {@code maybeElement} is {@link Maybe#empty()}, the predicate matches nothing.
     */
    default boolean anyMatch(final Maybe<? extends T> maybeElement) {
        // The value becomes a one-element set whose contains() serves as the predicate. An empty
        // argument gives an empty set, so the predicate matches nothing, yet an empty IncludeOrAll
        // still answers true.
        return anyMatch(maybeElement.map(Set::of).orElse(Set.of())::contains);
    }

    /**
     * @param maybeElement Maybe element to match the predicate.
     *
     * @return Result of {@link #anyMatch(Predicate)} with a predicate that matches only {@code maybeElement}'s
     * value. If {@code maybeElement} is {@link Optional#empty()}, the predicate matches nothing.
     */
    default boolean anyMatch(final Optional<? extends T> maybeElement) {
        // Same conversion as the Maybe overload, with Optional as the source.
        return anyMatch(maybeElement.map(Set::of).orElse(Set.of())::contains);
    }

    /**
     * @param predicate Predicate to check an possibly excluded element for.
     *
     * @return {@code true}, if any explicitly listed, and excluded or included, element matches {@code predicate}.
     *
     * @throws NullPointerException Thrown, when {@code predicate} is {@code null}.
     */
    boolean anyMatch(final Predicate<@NonNull T> predicate);

    /**
     * @param element Supplied element.
     *
     * @return True, if {@code element} is included or not configured explicitly as excluded.
     */
    boolean contains(final T element);

    /**
     * @param mapping Mapping function to apply to each set element.
     * @param <U> New set element type.
     *
     * @return New selection set containing the mapped elements.
     *
     * @throws NullPointerException Thrown, when {@code mapping} is {@code null}.
     */
    <U> SelectionSet<@NonNull U> map(
        final Function<? super @NonNull T, ? extends @NonNull U> mapping
    );

    /**
     * @param <T> Set element type.
     *
     * @return Selection set that includes all elements.
     */
    static <T> @NonNull IncludeOrAll<@NonNull T> all() {
        // An IncludeOrAll with no elements contains every element.
        return new IncludeOrAll<>();
    }

    /**
     * @param <T> Set element type.
     *
     * @return Selection set that includes none elements.
     */
    static <T> Include<@NonNull T> none() {
        // Calls the varargs constructor with an empty array, giving an Include that contains
        // nothing.
        return new Include<>();
    }

    /**
     * @param element Single element to include.
     * @param <T> Set element type.
     *
     * @return Selection set that includes the given single element.
     */
    static <T> @NonNull IncludeOrAll<@NonNull T> only(final @NonNull T element) {
        // Set.of rejects null, so a null element throws NullPointerException.
        return new IncludeOrAll<>(Set.of(element));
    }

    /**
     * @param first First of two to include.
     * @param more Rest of given elements.
     * @param <T> Set element type.
     *
     * @return Selection set that includes the given elements.
     */
    @SafeVarargs
    @SuppressWarnings("varargs")
    static <T> @NonNull IncludeOrAll<@NonNull T> only(
        final @NonNull T first,
        final @NonNull T ... more
    ) {
        // Duplicates among first and more collapse into one. A null in more passes the collector
        // but fails in the compact constructor's Set.copyOf.
        return new IncludeOrAll<>(
            Stream.concat(Stream.of(first), Stream.of(more)).collect(Collectors.toSet())
        );
    }
}
