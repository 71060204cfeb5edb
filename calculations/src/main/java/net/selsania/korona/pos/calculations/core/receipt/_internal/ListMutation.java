/*
 * Builds UnaryOperators and collectors that return modified copies of lists and collections
 * instead of changing them in place, so changes can be composed and applied later. The index-based
 * operators copy the input into an ArrayList and set entries in the order of the supplied
 * modifiers. The stream-based ones build their result with Stream.toList, which yields an
 * unmodifiable list. Indexed pairs a position with a value and is the common input of the
 * index-based operators.
 */
package net.selsania.korona.pos.calculations.core.receipt._internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.function.UnaryOperator;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

@SuppressWarnings("UtilityClass")
public final class ListMutation {

    private ListMutation() {}

    public static <T> UnaryOperator<@NonNull List<@NonNull T>> add(final @NonNull T element) {
        return addAll(List.of(element));
    }

    /**
     * Each application returns a new ArrayList holding the input list followed by the elements in
     * the collection's iteration order; the input list stays unchanged.
     */
    public static <T> UnaryOperator<@NonNull List<@NonNull T>> addAll(final Collection<@NonNull ? extends @NonNull T> elements) {
        return l -> {
            final var m = new ArrayList<>(l);
            m.addAll(elements);
            return m;
        };
    }

    public static <@NonNull T> UnaryOperator<@NonNull Collection<@NonNull T>> addToCollection(final @NonNull T element) {
        return addAllToCollection(List.of(element));
    }

    /**
     * Always returns an ArrayList copy even though the type is Collection, so a Set passed in
     * comes back as a list that may hold duplicates.
     */
    static <T> UnaryOperator<@NonNull Collection<@NonNull T>> addAllToCollection(
            final Collection<? extends @NonNull T> elements
    ) {
        return c -> {
            final var m = new ArrayList<>(c);
            m.addAll(elements);
            return m;
        };
    }

    /**
     * Each element may expand to zero or more elements, so a mapping that returns an empty stream
     * drops that element.
     */
    public static <T> UnaryOperator<@NonNull List<@NonNull T>> flatMapEach(
            final Function<@NonNull T, @NonNull Stream<@NonNull T>> mapping
    ) {
        return l -> l.stream()
                .flatMap(mapping)
                .toList();
    }

    /**
     * Pairs each position with its element using list.get, lazily as the stream is consumed, so
     * the list is read at that time rather than when this is called.
     */
    public static <T> Stream<@NonNull Indexed<T>> indexedOf(final List<? extends T> list) {
        return IntStream.range(0, list.size()).mapToObj(i -> new Indexed<>(i, list.get(i)));
    }

    /**
     * Modifiers run in list order on the copy, so two modifiers at the same index compose, the
     * second receiving the first's output. An index outside the list throws
     * IndexOutOfBoundsException when the operator is applied, not when it is built.
     */
    static <@NonNull T> UnaryOperator<@NonNull List<@NonNull T>> mapAllAt(
            final List<@NonNull Indexed<@NonNull UnaryOperator<@NonNull T>>> modifiers
    ) {
        return l -> {
            final var dup = new ArrayList<>(l);
            for (final var mod : modifiers) {
                dup.set(mod.index, mod.value.apply(dup.get(mod.index)));
            }
            return dup;
        };
    }

    public static <T> UnaryOperator<@NonNull List<@NonNull T>> mapAt(
            final int index,
            final UnaryOperator<@NonNull T> modifier
    ) {
        return mapAllAt(List.of(new Indexed<>(index, modifier)));
    }

    public static <T> UnaryOperator<@NonNull List<@NonNull T>> mapEach(
            final UnaryOperator<@NonNull T> mapping
    ) {
        return l -> l.stream()
                .map(mapping)
                .toList();
    }

    /**
     * Collects into a mutable ArrayList and sorts it with List.sort, which is stable, so equal
     * elements keep their encounter order.
     */
    public static <T> Collector<T, ?, List<T>> toListSortedBy(Comparator<? super T> order) {
        return Collectors.collectingAndThen(
                Collectors.toCollection(ArrayList::new),
                list -> {
                    list.sort(order);
                    return list;
                }
        );
    }

    /**
     * Turns each stream element into an index and a modifier, and combines them into a single
     * mapAllAt operator. For example, elements mapped to indexes 0 and 2 produce one operator that
     * changes positions 0 and 2 of a list.
     */
    public static <T, E> Collector<@NonNull T, @NonNull ?, @NonNull UnaryOperator<@NonNull List<@NonNull E>>> toMappingAllAt(
            final ToIntFunction<@NonNull T> indexOf,
            final Function<@NonNull T, @NonNull UnaryOperator<@NonNull E>> mappingOf
    ) {
        return Collectors.mapping(
                t -> new Indexed<>(indexOf.applyAsInt(t), mappingOf.apply(t)),
                Collectors.collectingAndThen(
                        Collectors.toList(),
                        ListMutation::mapAllAt
                )
        );
    }

    /**
     * Entries are written in order, so a later entry at the same index overwrites an earlier one;
     * out-of-range indexes throw when the operator is applied.
     */
    static <T> UnaryOperator<@NonNull List<@NonNull T>> setAllAt(final List<@NonNull Indexed<@NonNull T>> elements) {
        return l -> {
            final var dup = new ArrayList<>(l);
            for (final var element : elements) {
                dup.set(element.index, element.value);
            }
            return dup;
        };
    }

    static <@NonNull T> UnaryOperator<@NonNull List<@NonNull T>> setAt(final int index, final @NonNull T element) {
        return setAllAt(List.of(new Indexed<>(index, element)));
    }

    public record Indexed<T>(int index, T value) {

        /**
         * checkIndex against Integer.MAX_VALUE rejects negative indexes and Integer.MAX_VALUE
         * itself with IndexOutOfBoundsException; the real upper bound is only checked against a
         * list later.
         */
        public Indexed {
            index = Objects.checkIndex(index, Integer.MAX_VALUE);
        }
    }
}
