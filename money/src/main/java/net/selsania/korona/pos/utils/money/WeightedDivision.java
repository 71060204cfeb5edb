/*
 * Splits a decimal amount across weighted items so that the rounded shares still add up to the
 * amount. Each Portion holds an item and its score; divided() turns every portion into a
 * one-portion division holding its rounded share and leftover error, then adds them up one by one.
 * Whole money units of the running error are pushed into the last adjustable portion as they build
 * up. Whatever error is left at the end is rounded and applied the same way, so each division
 * carries its rounding error beside its portions.
 */
package net.selsania.korona.pos.utils.money;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

/**
 * totalScore is the divisor that sets each portion's fraction, and roundingError is the amount not
 * yet given to any portion.
 */
public record WeightedDivision<T>(List<@NonNull Portion<T>> portions, Decimal totalScore, Decimal roundingError) {

    /**
     * Holds an item with its score before division, or with its share after it; the item may be
     * null but the value may not.
     */
    public record Portion<T>(T item, Decimal value) {
        public Portion {
            Objects.requireNonNull(value);
        }

        public Portion<T> adjusted(Decimal adjustment) {
            return new Portion<>(item, value.add(adjustment));
        }

        /**
         * Returns a one-portion division whose score is this portion's original value and whose
         * portion holds the rounded share, with the rounding error kept beside it.
         */
        public WeightedDivision<T> divided(Decimal fraction, MoneyRounding moneyRounding) {
            return new WeightedDivision<>(
                    item,
                    value,
                    RoundingResult.round(value.multiply(fraction), moneyRounding)
            );
        }
    }

    /**
     * The default total score is the sum of absolute values, so scores 3 and -1 give a total of 4,
     * not 2.
     */
    public WeightedDivision(List<@NonNull Portion<T>> portions) {
        this(
                portions,
                portions.stream()
                        .map(Portion::value)
                        .map(Decimal::abs)
                        .reduce(Decimal.ZERO, Decimal::add),
                Decimal.ZERO
        );
    }

    public WeightedDivision(List<@NonNull Portion<T>> portions, Decimal totalScore) {
        this(portions, totalScore, Decimal.ZERO);
    }

    public WeightedDivision {
        // Copying the list keeps later changes to the caller's list from reaching this record.
        portions = List.copyOf(portions);
        Objects.requireNonNull(totalScore);
        Objects.requireNonNull(roundingError);
    }

    /**
     * Unpacks a rounding result into a single portion plus its error.
     */
    private WeightedDivision(T item, Decimal score, RoundingResult divisionResult) {
        this(
                List.of(new Portion<>(item, divisionResult.value())),
                score,
                divisionResult.error()
        );
    }

    /**
     * Joins portions in order and adds up both totals, which lets divided() fold the one-portion
     * results into a single division.
     */
    public WeightedDivision<T> add(WeightedDivision<T> other) {
        return new WeightedDivision<>(
                Stream.concat(portions.stream(), other.portions.stream()).toList(),
                totalScore.add(other.totalScore),
                roundingError.add(other.roundingError)
        );
    }

    public WeightedDivision<T> adjusted(Decimal adjustment) {
        return adjusted(adjustment, item -> true);
    }

    /**
     * Adding the adjustment to one portion and subtracting it from roundingError keeps the sum of
     * portion values plus roundingError unchanged.
     */
    public WeightedDivision<T> adjusted(Decimal adjustment, Predicate<? super T> itemAdjustable) {
        if (adjustment.signum() == 0) {
            return this;
        }
        int endIndex = portions.size() - 1;
        // Walks the indexes from last to first, so the adjustment lands on the last portion whose
        // item passes the predicate; an empty list yields -1.
        int foundIndex = IntStream.rangeClosed(0, endIndex)
                .map(index -> endIndex - index)
                .filter(index -> itemAdjustable.test(portions.get(index).item))
                .findFirst().orElse(-1);
        if (foundIndex < 0) {
            // With no adjustable item, nothing changes and the whole adjustment stays out of the
            // portions.
            return new WeightedDivision<>(portions, totalScore, roundingError);
        }
        var copy = new ArrayList<>(portions);
        copy.set(foundIndex, Objects.requireNonNull(copy.get(foundIndex)).adjusted(adjustment));
        return new WeightedDivision<>(copy, totalScore, roundingError.subtract(adjustment));
    }

    public WeightedDivision<T> adjustedByRoundingError(UnaryOperator<@NonNull Decimal> moneyRounding, Predicate<? super T> itemAdjustable) {
        return adjusted(moneyRounding.apply(roundingError), itemAdjustable);
    }

    public WeightedDivision<T> divided(Decimal valueToDivide, MoneyRounding moneyRounding) {
        return divided(valueToDivide, moneyRounding, item -> true);
    }

    public WeightedDivision<T> divided(Decimal valueToDivide, MoneyRounding moneyRounding, Predicate<? super T> itemAdjustable) {
        // ulp is one unit at the rounding's scale, for example 0.01 at scale 2.
        Decimal ulp = Decimal.valueOf(1L, moneyRounding.scale());
        // Truncates toward zero at that scale and ignores anything under one unit: an error of
        // 0.017 gives 0.01, leaving 0.007 pending, and 0.004 gives zero.
        UnaryOperator<Decimal> roundDownIfUlpIsReachedRounding = value -> (value.abs().compareTo(ulp) >= 0 ? value : Decimal.ZERO).setScale(ulp.scale(), RoundingMode.DOWN);
        var fraction = Arithmetic.safeDivisionBy(totalScore).apply(valueToDivide);
        // After each addition, only whole units of the running error move into a portion, so the
        // fractions can build up across portions and are not lost to early rounding. The last step
        // rounds the remaining error with moneyRounding itself and applies it. The result's
        // totalScore is the sum of the portions' signed values.
        return portions.stream()
                .map(portion -> portion.divided(fraction, moneyRounding))
                .reduce(zero(), (first, second) -> first.add(second).adjustedByRoundingError(roundDownIfUlpIsReachedRounding, itemAdjustable))
                .adjustedByRoundingError(moneyRounding, itemAdjustable);
    }

    /**
     * Scores each streamed item once and builds the division with the absolute-sum total score.
     */
    public static <T> Collector<T, @NonNull ?, @NonNull WeightedDivision<T>> toWeightedDivision(Function<? super T, @NonNull Decimal> scoreOf) {
        return Collectors.collectingAndThen(
                Collectors.mapping(
                        item -> new Portion<>(item, scoreOf.apply(item)),
                        Collectors.toList()
                ),
                WeightedDivision::new
        );
    }

    /**
     * Serves as the identity for add(), with no portions and zero totals.
     */
    public static <T> WeightedDivision<T> zero() {
        return new WeightedDivision<>(List.of(), Decimal.ZERO);
    }
}
