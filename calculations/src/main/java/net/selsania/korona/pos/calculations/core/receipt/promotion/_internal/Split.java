/*
 * Divides receipt items, quantities, prices and coupon credit into a portion and a remainder,
 * which promotion item selections use to claim items. A selection's ItemDivision becomes a
 * DivisionType. That type orders the items, runs them through the splitting collector against a
 * target, and then either keeps that split or hands back every item as remainder. split(set,
 * items) repeats ItemSelectionsSplit.portionsSplitBy until the range is left or the iteration cap
 * is reached, then checks the lower bounds. The Pair overloads split two linked amounts, such as
 * quantity and price, in proportion to each other.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion._internal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.receipt.promotion.ItemSelectionSet;
import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

/**
 * Holds what a division took (portion) and what it left (remainder); in the Decimal form built by
 * split(Decimal), the two always add up to the divided value.
 */
record Split<T>(T portion, T remainder) {
    /**
     * Turns an item order and an item criterion into a function from an item list to a split of
     * that list; implementations come from divisionTypeOf.
     */
    interface DivisionType<T extends Item> {
        Function<@NonNull List<@NonNull T>, @NonNull Split<@NonNull List<@NonNull T>>> divisionBy(
                ItemSelectionSet.ItemOrder itemOrder,
                ItemSelectionSet.ItemCriterion itemCriterion
        );
    }

    /**
     * Pairs a collected value with the total of the amounts counted into its portion, so callers
     * can check that total against a target.
     */
    record SummingResult<@NonNull T>(T value, Decimal sum) {
    }

    /**
     * Two values of one type used as linked amounts; swapped exchanges their roles so the
     * proportional split can be run from the other side.
     */
    record Pair<T>(T a, T b) {
        Pair<T> swapped() {return new Pair<>(b, a);}

        <R> Pair<R> map(Function<T, R> mapping) {
            return new Pair<>(
                    mapping.apply(a),
                    mapping.apply(b)
            );
        }

        <R> R reduce(BiFunction<T, T, R> reduction) {
            return reduction.apply(a, b);
        }

        <R> R transform(Function<Pair<T>, R> transformation) {
            return transformation.apply(this);
        }
    }

    /**
     * Given compareTo(sum, target), accepts only a collected sum equal to the target.
     */
    private static final IntPredicate PER = comp -> comp == 0;

    /**
     * Accepts a collected sum at or below the target, so a partly filled target still counts.
     */
    private static final IntPredicate PER_UP_TO = comp -> comp <= 0;

    private static <T extends @NonNull Item> Split<@NonNull T> splitAll(@NonNull T item) {
        // splitAll takes no requested amount and divides the item's whole quantity and price.
        return splited(item, QuantityAndPrice::splitAll);
    }

    private static <T extends @NonNull Item> Split<@NonNull T> splitByPrice(@NonNull T item, Decimal value, ItemSelectionSet.QuantityDivisibility quantityDivisibility) {
        return splited(item, quantityAndPrice -> quantityAndPrice.splitByPrice(value, quantityDivisibility));
    }

    private static <T extends @NonNull Item> Split<@NonNull T> splitByQuantity(T item, Decimal value) {
        return splited(item, quantityAndPrice -> quantityAndPrice.splitByQuantity(value));
    }

    static Split<Item.@NonNull OfCoupon> splitByDiscountCreditBalance(Item.OfCoupon item, Decimal value) {
        // The coupon's credit balance is divided as a plain Decimal and written onto two coupon
        // items, one for the portion and one for the remainder.
        final var split = split(item.discountCreditBalance()).apply(value);
        return new Split<>(
                item.withDiscountCreditBalance(split.portion()),
                item.withDiscountCreditBalance(split.remainder())
        );
    }

    private static <T extends @NonNull Item> Split<@NonNull T> splited(
            @NonNull T item,
            Function<@NonNull QuantityAndPrice, @NonNull Split<@NonNull QuantityAndPrice>> quantityAndPriceSplitMapping
    ) {
        // The item's quantity and price are divided together and each half is applied back to the
        // item; the casts assume applyTo returns the item's own type.
        final var quantityAndPriceSplit = quantityAndPriceSplitMapping.apply(QuantityAndPrice.of(item));
        return new Split<>(
                (T) quantityAndPriceSplit.portion().applyTo(item),
                (T) quantityAndPriceSplit.remainder().applyTo(item)
        );
    }

    /**
     * Runs the same selection loop in count-only mode and keeps just the iteration count; split
     * uses this when another set caps how often this one may run.
     */
    static int countOnlyPossibleIterationsOf(ItemSelectionSet set, List<@NonNull Item> items) {
        return split(set, items, true).iterations();
    }

    static ItemSelectionsSplit split(ItemSelectionSet set, List<@NonNull Item> items) {
        return split(set, items, false);
    }

    private static ItemSelectionsSplit split(ItemSelectionSet set, List<@NonNull Item> start, boolean countOnly) {
        var result = new ItemSelectionsSplit(start);
        // The cap is the number of iterations another set reaches on the same start items, or a
        // fixed count, or otherwise Integer.MAX_VALUE, which leaves only the range to stop the
        // loop.
        final int maxIterations =
                set.maxIterationsCalculation() instanceof ItemSelectionSet.MaxIterationsCalculation.OfItemSelectionSet ofSet ?
                        countOnlyPossibleIterationsOf(ofSet.value(),
                                start) :
                        set.maxIterationsCalculation() instanceof ItemSelectionSet.MaxIterationsCalculation.OfCount ofCount ?
                                ofCount.value() :
                                Integer.MAX_VALUE;
        // Each pass claims another round of portions against the upper sum limits; the loop ends
        // at the first pass that leaves the range or when the cap is hit.
        while (!result.isOutOfRange() && result.iterations() < maxIterations) {
            result = result.portionsSplitBy(set.selections(),
                    set.sumLimitRangeQuantity().upperBound(),
                    set.sumLimitRangePrice().upperBound(),
                    countOnly);
        }
        // Lower bounds are checked only after the loop, against the original start items.
        return result.validatedFor(set.sumLimitRangeQuantity().lowerBound(),
                set.sumLimitRangePrice().lowerBound(), start);
    }

    static Pair<@NonNull Split<@NonNull Decimal>> split(Pair<@NonNull Decimal> tuple, Decimal requestedPortionOfB) {
        return split(tuple, requestedPortionOfB, UnaryOperator.identity());
    }

    /**
     * The requested share of b decides the split and a follows in the same ratio; for a = 10 and b
     * = 4 the ratio is 2.5, so taking 1 of b asks for 2.5 of a.
     */
    static Pair<@NonNull Split<@NonNull Decimal>> split(
            Pair<@NonNull Decimal> tuple,
            Decimal requestedPortionOfB,
            UnaryOperator<@NonNull Decimal> roundingOfPortionA
    ) {
        final var ratioBetweenAAndB = Arithmetic.safeDivisionBy(tuple.b).apply(tuple.a);
        final var splitB = split(tuple.b).apply(requestedPortionOfB);
        final var requestedPortionOfA = ratioBetweenAAndB.multiply(splitB.portion());
        final var splitA = split(tuple.a).apply(requestedPortionOfA);
        final var portionARounded = roundingOfPortionA.apply(splitA.portion());
        // If rounding changes a's portion, the split is redone from a's side with the rounded
        // value and b follows proportionally. The recursive call uses the identity rounding of the
        // two-argument overload, so it recurses at most once. With a = 10, b = 4 and 2.5 rounded
        // to 3, b's portion becomes 1.2.
        return portionARounded.compareTo(splitA.portion()) != 0 ?
                split(tuple.swapped(), portionARounded).swapped() :
                new Pair<>(
                        splitA,
                        splitB
                );
    }

    /**
     * Zips matching quantity and price splits into one split of QuantityAndPrice values.
     */
    static Split<@NonNull QuantityAndPrice> ofQuantityAndPrice(
            Split<@NonNull Decimal> quantity,
            Split<@NonNull Decimal> price
    ) {
        return new Split<>(
                new QuantityAndPrice(quantity.portion(), price.portion()),
                new QuantityAndPrice(quantity.remainder(), price.remainder())
        );
    }

    static Function<@NonNull Decimal, Split<@NonNull Decimal>> split(Decimal value) {
        // The requested amount passes through Arithmetic.limit with zero and value; whatever it
        // yields is the portion, and value minus that portion is the remainder.
        return Arithmetic.limit(Decimal.ZERO, value).andThen(portion -> new Split<>(portion, value.subtract(portion)));
    }

    /**
     * Maps the five ItemDivision kinds in order: all items, exactly a quantity, up to a quantity,
     * exactly a price, up to a price; the price kinds pass their quantity divisibility on to
     * splitByPrice.
     */
    static <T extends @NonNull Item> DivisionType<@NonNull T> divisionTypeOf(ItemSelectionSet.ItemDivision itemDivision) {
        return itemDivision.mapType(
                Split::divisionTypeOfAll,
                quantity -> divisionTypeOf(PER,
                        quantity,
                        Split::splitByQuantity,
                        Item::quantity),
                quantity -> divisionTypeOf(PER_UP_TO,
                        quantity,
                        Split::splitByQuantity,
                        Item::quantity),
                (price, quantityDivisibility) -> divisionTypeOf(PER,
                        price,
                        (item, portion) -> splitByPrice(item, portion, quantityDivisibility),
                        Item::price),
                (price, quantityDivisibility) -> divisionTypeOf(PER_UP_TO,
                        price,
                        (item, portion) -> splitByPrice(item, portion, quantityDivisibility),
                        Item::price)
        );
    }

    private static <T extends @NonNull Item> DivisionType<@NonNull T> divisionTypeOfAll() {
        // The diff is always one, so every matching item whose full split has a non-zero quantity
        // goes whole into the portion, and no target check follows; only the lists are returned.
        return (itemOrder, itemCriterion) -> items -> Split.<T>orderOf(itemOrder)
                .apply(items.stream())
                .collect(Collectors.collectingAndThen(splitting(
                        __ -> Decimal.ONE,
                        item -> item.matches(itemCriterion),
                        (item, portion) -> splitAll(item),
                        Item::quantity
                ), SummingResult::value));
    }

    private static <T extends @NonNull Item> UnaryOperator<@NonNull Stream<@NonNull T>> orderOf(ItemSelectionSet.ItemOrder itemOrder) {
        // Sorting by unit price keeps the input order among equal prices, because sorted is stable
        // on the ordered stream of a list.
        return switch (itemOrder) {
            case KEEP_AS_IT_IS -> stream -> stream;
            case PRICE_ASCENDING -> stream -> stream.sorted(Comparator.comparing(Item::unitPrice));
            case PRICE_DESCENDING -> stream -> stream.sorted(Comparator.comparing(Item::unitPrice).reversed());
        };
    }

    private static <T extends @NonNull Item> DivisionType<@NonNull T> divisionTypeOf(
            IntPredicate sumTargetValueCheck,
            Decimal targetValue,
            BiFunction<@NonNull ? super @NonNull T, @NonNull Decimal, @NonNull Split<@NonNull T>> elementSplit,
            Function<@NonNull ? super @NonNull T, @NonNull Decimal> elementValueSource
    ) {
        // Fallback result that claims nothing and returns all given items as remainder.
        final Function<List<T>, Split<List<T>>> none =
                (Function<@NonNull List<@NonNull T>, Split<@NonNull List<@NonNull T>>>)
                        (List<T> items) -> new Split<>(
                                List.of(),
                                List.copyOf(items)
                        );
        // A zero target always yields the fallback without looking at the items.
        return targetValue.signum() == 0 ?
                (itemOrder, itemCriterion) -> none :
                (itemOrder, itemCriterion) -> items -> Split.<T>orderOf(itemOrder)
                        .apply(items.stream())
                        .collect(Collectors.collectingAndThen(splitting(
                                sum -> targetValue.subtract(sum),
                                item -> item.matches(itemCriterion),
                                elementSplit,
                                elementValueSource
                        ), splittedItems -> (splittedItems.sum().signum() != 0 &&
                                sumTargetValueCheck.test(splittedItems.sum().compareTo(targetValue))) ?
                                splittedItems.value() :
                                none.apply(items)));
    }


    /**
     * Collects elements into portion and remainder lists while summing each portion's value;
     * diffOperation turns the running sum into the amount still wanted from the next element.
     */
    static <T> Collector<T, ?, SummingResult<@NonNull Split<@NonNull List<@NonNull T>>>> splitting(
            UnaryOperator<@NonNull Decimal> diffOperation,
            Predicate<@NonNull ? super @NonNull T> elementFilter,
            BiFunction<@NonNull ? super T, @NonNull Decimal, @NonNull Split<@NonNull T>> elementSplit,
            Function<@NonNull ? super T, @NonNull Decimal> elementValueSource
    ) {
        // Mutable per-collection state; sum holds only values of elements that went into the
        // portion.
        final class Accumulation {
            final List<@NonNull T> portion = new ArrayList<>();
            final List<@NonNull T> remainder = new ArrayList<>();
            Decimal sum = Decimal.ZERO;
        }
        return Collector.of(Accumulation::new,
                (a, element) -> {
                    // Elements that fail the filter, arrive when nothing more is wanted, or whose
                    // split portion is worth zero go whole into the remainder.
                    if (elementFilter.test(element)) {
                        final var diff = diffOperation.apply(a.sum);
                        if (diff.signum() > 0) {
                            final var split = elementSplit.apply(element, diff);
                            final var value = elementValueSource.apply(split.portion());
                            if (value.signum() != 0) {
                                // A matched element adds both of its halves, so the remainder list
                                // can hold the leftover part of an item whose other part is in the
                                // portion.
                                a.portion.add(split.portion());
                                a.remainder.add(split.remainder());
                                a.sum = a.sum.add(value);
                                return;
                            }
                        }
                    }
                    a.remainder.add(element);
                },
                (a, b) -> {
                    // Merging appends b's lists after a's and adds the two sums.
                    a.portion.addAll(b.portion);
                    a.remainder.addAll(b.remainder);
                    a.sum = a.sum.add(b.sum);
                    return a;
                },
                a -> new SummingResult<>(new Split<>(a.portion, a.remainder), a.sum));
    }

    /**
     * Builds the split function for one selection from its division, order and criterion.
     */
    static <T extends @NonNull Item> Function<@NonNull List<@NonNull T>, @NonNull Split<@NonNull List<@NonNull T>>> splitOf(ItemSelectionSet.ItemSelection selection) {
        return Split.<T>divisionTypeOf(selection.itemDivision()).divisionBy(selection.itemOrder(), selection.itemCriterion());
    }
}
