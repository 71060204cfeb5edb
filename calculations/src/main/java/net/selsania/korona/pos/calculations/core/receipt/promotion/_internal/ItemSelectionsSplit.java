/*
 * Accumulates the result of applying a promotion's item selections to a list of items, round after
 * round. Each round walks the selections in order and takes from the remaining items what each
 * selection picks. The picked part is added to the round's portion and to the running quantity and
 * price sums. A round ends as out of range once an upper bound is passed or a selection picks
 * nothing. validatedFor then checks the lower bounds and falls back to a fresh split of the start
 * list. Lists are copied on construction, so later changes to a caller's list do not reach an
 * instance.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion._internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.Limit;
import net.selsania.korona.pos.calculations.core.receipt.promotion.ItemSelectionSet;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

record ItemSelectionsSplit(
        List<@NonNull List<@NonNull Item>> portions,
        List<@NonNull Item> subSelection,
        List<@NonNull Item> remainder,
        Decimal quantitySum,
        Decimal priceSum,
        boolean isOutOfRange
) {

    ItemSelectionsSplit() {
        // With an empty start list there is nothing to select from.
        this(List.of());
    }

    ItemSelectionsSplit(List<@NonNull Item> start) {
        this(List.of(), List.of(), start, Decimal.ZERO, Decimal.ZERO, false);
    }

    ItemSelectionsSplit {
        // Copies each portion and the outer list, so the record holds only unmodifiable lists.
        portions = List.copyOf(portions.stream().map(List::copyOf).toList());
        subSelection = List.copyOf(subSelection);
        remainder = List.copyOf(remainder);
        Objects.requireNonNull(quantitySum);
        Objects.requireNonNull(priceSum);
    }

    int iterations() {
        // Each round that completes adds one portion, even when countOnly leaves it empty, so the
        // portion count equals the number of rounds.
        return portions.size();
    }

    List<@NonNull Item> portionsMerged() {
        return switch (portions.size()) {
            case 0 -> List.of();
            case 1 -> portions.get(0);
            // With more than one round, the portions are concatenated in round order.
            default -> portions.stream().reduce(List.of(), ItemSelectionsSplit::combine);
        };
    }

    private ItemSelectionsSplit asOutOfRange() {
        return new ItemSelectionsSplit(portions, subSelection, remainder, quantitySum, priceSum, true);
    }

    ItemSelectionsSplit portionsSplitBy(
            List<ItemSelectionSet.@NonNull ItemSelection> itemSelections,
            Limit.UpperBound<@NonNull Decimal> upperRangeBoundAmount,
            Limit.UpperBound<@NonNull Decimal> upperRangeBoundPrice,
            boolean countOnly
    ) {
        // With no selections, no round can be completed.
        if (itemSelections.isEmpty()) {
            return asOutOfRange();
        }

        ItemSelectionsSplit result = this;
        // Every selection of this call writes into the same new portion at index iteration.
        var iteration = iterations();

        for (ItemSelectionSet.ItemSelection selection : itemSelections) {
            result = result.reducedBy(selection, upperRangeBoundAmount, upperRangeBoundPrice, iteration, countOnly);

            if (result.isOutOfRange()) {
                // Returns this split, not result, marked out of range, so the partial progress of
                // this call is dropped.
                return asOutOfRange();
            }
        }

        return result;
    }

    ItemSelectionsSplit validatedFor(
            Limit.LowerBound<@NonNull Decimal> lowerRangeBoundAmount,
            Limit.LowerBound<@NonNull Decimal> lowerRangeBoundPrice,
            List<@NonNull Item> start
    ) {
        // Both lower bounds must hold for the sums over all rounds. Otherwise every portion is
        // discarded and the split restarts from start.
        return lowerRangeBoundAmount.contains(quantitySum) && lowerRangeBoundPrice.contains(priceSum)
                ? this
                : new ItemSelectionsSplit(start);
    }

    private ItemSelectionsSplit reducedBy(
            ItemSelectionSet.ItemSelection selection,
            Limit.UpperBound<@NonNull Decimal> upperRangeBoundQuantity,
            Limit.UpperBound<@NonNull Decimal> upperRangeBoundPrice,
            int iteration,
            boolean countOnly
    ) {
        if (isOutOfRange) {
            return this;
        }

        // The selection picks from what earlier selections left, so a part already taken is not
        // offered again.
        var split = Split.splitOf(selection).apply(remainder);
        var portionSum = QuantityAndPrice.sumOf(split.portion());

        // A selection that picks zero quantity ends the rounds, even when the price it picked is
        // not zero.
        if (portionSum.quantity().signum() == 0) {
            return asOutOfRange();
        }

        // Increase totalQuantity and totalPrice after each iteration
        var newTotalQuantity = quantitySum.add(portionSum.quantity());
        var newTotalPrice = priceSum.add(portionSum.price());

        // Validate AMOUNT and PRICE
        if (upperRangeBoundQuantity.contains(newTotalQuantity) && upperRangeBoundPrice.contains(newTotalPrice)) {
            // Capacity for one more round; the portions of earlier rounds are reused as they are.
            var newPortions = new ArrayList<List<Item>>(iteration + 1);
            newPortions.addAll(portions);

            // The first selection of a round adds the round's empty portion, and later selections
            // of the same round find it already there.
            if (newPortions.size() <= iteration) {
                newPortions.add(List.of());
            }

            // With countOnly the portion stays empty, but sums, sub-selection and remainder still
            // advance.
            if (!countOnly) {
                newPortions.set(iteration, combine(newPortions.get(iteration), split.portion()));
            }

            // The selection's sub-selection division takes a further share of the picked part,
            // kept in its given order with no filter, and collects it across all rounds.
            var moreSubSelection = Split.divisionTypeOf(selection.subSelectionDivision())
                    .divisionBy(ItemSelectionSet.ItemOrder.KEEP_AS_IT_IS, new ItemSelectionSet.ItemCriterion.All())
                    .apply(split.portion())
                    .portion();

            return new ItemSelectionsSplit(
                    newPortions,
                    combine(subSelection, moreSubSelection),
                    split.remainder(),
                    newTotalQuantity,
                    newTotalPrice,
                    false
            );
        } else { // Quantity or price exceeds upper limit
            return asOutOfRange();
        }
    }

    /**
     * May return the first list itself when nothing is added.
     */
    private static List<@NonNull Item> combine(List<@NonNull Item> items, Collection<@NonNull Item> more) {
        if (more.isEmpty()) {
            return items;
        }

        var combinedItems = new ArrayList<Item>(items.size() + more.size());
        combinedItems.addAll(items);
        combinedItems.addAll(more);

        return combinedItems;
    }

}
