/*
 * Models a range over a comparable type as a sealed family of immutable records. The family has
 * one-sided bounds (inclusive or exclusive min or max), a two-sided record for each
 * inclusive/exclusive pairing, and Unlimited, which stands for a side with no end. combine merges
 * a lower bound with an upper bound by pattern matching both kinds into the matching two-sided
 * record, and ofNullable builds ranges this way from nullable ends. compare places a value below
 * (-1), inside (0) or above (1); contains, clamp, filter and map build on the per-side records.
 */
package net.selsania.korona.pos.calculations.core;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public sealed interface Limit<@NonNull T extends Comparable<? super T>> extends Serializable {

	/**
	 * Returns -1 below the lower end, 1 above the upper end and 0 otherwise. Two-sided records
	 * test the lower end first, so the empty MinMax(5, 3) gives -1 for 4.
	 */
	public int compare(T other);

	public default boolean contains(T other) {
		return this.compare(other) == 0;
	}

	public Limit<T> filter(Predicate<@NonNull ? super T> filter);

	/**
	 * Overridden only by the two-sided records; single bounds and Unlimited report non-empty.
	 */
	public default boolean isEmpty() {
		return false;
	}

	/**
	 * Only Unlimited overrides this to return true.
	 */
	public default boolean isUnlimited() {
		return false;
	}

	public LowerBound<T> lowerBound();

	public <@NonNull R extends Comparable<? super R>> Limit<R> map(Function<? super T, ? extends R> mapping);

	public UpperBound<T> upperBound();

	/**
	 * Returns a constructor reference, so ofNullable can map an Optional end straight into the
	 * chosen bound kind.
	 */
	public static <@NonNull T extends Comparable<? super T>> Function<T, UpperBound<T>> max(boolean isMaxIncluded) {
		return isMaxIncluded
			? Max::new
			: MaxExclusive::new;
	}

	public static <@NonNull T extends Comparable<? super T>> Function<T, LowerBound<T>> min(boolean isMinIncluded) {
		return isMinIncluded
			? Min::new
			: MinExclusive::new;
	}

	/**
	 * For example, (true, false) yields MinMaxExclusive::new, so applying it to 1 and 5 holds 1 up
	 * to but not including 5.
	 */
	public static <@NonNull T extends Comparable<? super T>> BiFunction<T, T, Bounded<T>> minMax(boolean isMinIncluded, boolean isMaxIncluded) {
		if (isMinIncluded) {
				return isMaxIncluded ? MinMax::new : MinMaxExclusive::new;
		} else {
				return isMaxIncluded ? MinExclusiveMax::new : MinExclusiveMaxExclusive::new;
		}
	}

	/**
	 * A null end becomes Unlimited, and combining with Unlimited returns the other side. So (null,
	 * null, ...) yields Unlimited, and (2, null, false, true) yields MinExclusive(2).
	 */
	public static <@NonNull T extends Comparable<? super T>> Limit<T> ofNullable(@Nullable T min, @Nullable T max, boolean isMinIncluded, boolean isMaxIncluded) {
		var upperBound = Optional.ofNullable(max).map(max(isMaxIncluded)).orElseGet(Unlimited::new);
		// The ends are not ordered against each other, so (5, 3, true, true) yields a MinMax whose
		// isEmpty is true.
		return Optional.ofNullable(min).map(min(isMinIncluded)).orElseGet(Unlimited::new).combine(upperBound);
	}

	/**
	 * Two-sided ranges, one record for each inclusive/exclusive pairing of ends.
	 */
	public static sealed interface Bounded<@NonNull T extends Comparable<? super T>> extends Limit<T>
		permits MinMax, MinExclusiveMax, MinMaxExclusive, MinExclusiveMaxExclusive {

		@Override
		public default Limit<T> filter(Predicate<@NonNull ? super T> filter) {
			// Tests each end value separately and recombines, so a failing end becomes Unlimited.
			// Filtering MinMaxExclusive(1, 10) with x -> x > 5 drops Min(1) and returns
			// MaxExclusive(10) alone.
			return this.lowerBound().filter(filter).combine(this.upperBound().filter(filter));
		}

		@Override
		public <@NonNull R extends Comparable<? super R>> Bounded<R> map(Function<? super T, ? extends R> mapping);

	}

	/**
	 * Implemented only by shapes whose ends are inclusive or absent (Min, Max, MinMax, Unlimited),
	 * each of which can return an end value itself as the clamped result.
	 */
	public static sealed interface Clampable<@NonNull T extends Comparable<? super T>> extends Limit<T>
		permits ClampableLowerBound, ClampableUpperBound, MinMax {

		public T clamp(T value);

		@Override
		public Clampable<T> filter(Predicate<@NonNull ? super T> filter);

		@Override
		public ClampableLowerBound<T> lowerBound();

		@Override
		public <@NonNull R extends Comparable<? super R>> Clampable<R> map(Function<? super T, ? extends R> mapping);

		@Override
		public ClampableUpperBound<T> upperBound();

		/**
		 * Both ends given yields MinMax, a single end yields Max or Min, and none yields
		 * Unlimited; for example, (null, 7) gives Max(7). There is no inclusive flag, since every
		 * end here is inclusive.
		 */
		public static <@NonNull T extends Comparable<? super T>> Clampable<T> ofNullable(@Nullable T min, @Nullable T max) {
			return min != null && max != null
				? new MinMax<>(min, max)
				: max != null
				? new Max<>(max)
				: min != null
				? new Min<>(min)
				: new Unlimited<>();
		}

	}

	/**
	 * Lower bounds that can clamp: the inclusive Min, or Unlimited for a missing lower end.
	 */
	public static sealed interface ClampableLowerBound<@NonNull T extends Comparable<? super T>> extends LowerBound<T>, Clampable<T>
		permits Min, Unlimited {

		@Override
		public T clamp(T value);

		@Override
		public ClampableLowerBound<T> filter(Predicate<@NonNull ? super T> filter);

		@Override
		public <@NonNull R extends Comparable<? super R>> ClampableLowerBound<R> map(Function<? super T, ? extends R> mapping);

		public static <@NonNull T extends Comparable<? super T>> ClampableLowerBound<T> ofNullable(@Nullable T min) {
			return min != null
				? new Min<>(min)
				: new Unlimited<>();
		}

	}

	/**
	 * Upper bounds that can clamp: the inclusive Max, or Unlimited for a missing upper end.
	 */
	public static sealed interface ClampableUpperBound<@NonNull T extends Comparable<? super T>> extends UpperBound<T>, Clampable<T>
		permits Max, Unlimited {

		@Override
		public T clamp(T value);

		@Override
		public ClampableUpperBound<T> filter(Predicate<@NonNull ? super T> filter);

		@Override
		public <@NonNull R extends Comparable<? super R>> ClampableUpperBound<R> map(Function<? super T, ? extends R> mapping);

		public static <@NonNull T extends Comparable<? super T>> ClampableUpperBound<T> ofNullable(@Nullable T max) {
			return max != null
				? new Max<>(max)
				: new Unlimited<>();
		}

	}

	/**
	 * One-sided lower ends, with Unlimited standing for no end. orElse, stream and toOptional
	 * expose the end value and fall back to the argument, an empty stream or an empty Optional
	 * only for Unlimited.
	 */
	public static sealed interface LowerBound<@NonNull T extends Comparable<? super T>> extends Limit<T>
		permits Limit.ClampableLowerBound, Limit.MinExclusive {

		/**
		 * Merges with an upper bound into the matching two-sided record; if either side is
		 * Unlimited, the other side is returned unchanged.
		 */
		public Limit<T> combine(UpperBound<T> upperBound);

		@Override
		public LowerBound<T> filter(Predicate<@NonNull ? super T> filter);

		@Override
		public <@NonNull R extends Comparable<? super R>> LowerBound<R> map(Function<? super T, ? extends R> mapping);

		/**
		 * Records with an end ignore other and return their end value; only Unlimited returns
		 * other.
		 */
		public T orElse(T other);

		public Stream<T> stream();

		public Optional<T> toOptional();

	}

	/**
	 * One-sided upper ends, mirroring LowerBound, with Unlimited standing for no upper end.
	 */
	public static sealed interface UpperBound<@NonNull T extends Comparable<? super T>> extends Limit<T>
		permits Limit.ClampableUpperBound, Limit.MaxExclusive {

		public Limit<T> combine(LowerBound<T> lowerBound);

		@Override
		public UpperBound<T> filter(Predicate<@NonNull ? super T> filter);

		@Override
		public <@NonNull R extends Comparable<? super R>> UpperBound<R> map(Function<? super T, ? extends R> mapping);

		public T orElse(T other);

		public Stream<T> stream();

		public Optional<T> toOptional();

	}

	public static record MaxExclusive<@NonNull T extends Comparable<? super T>>(T maxExclusive) implements UpperBound<T> {

		public MaxExclusive {
			Objects.requireNonNull(maxExclusive);
		}

		@Override
		public Limit<T> combine(LowerBound<T> lowerBound) {
			// Picks the two-sided record from the lower bound's kind; for Unlimited this bound is
			// returned alone.
			return lowerBound instanceof Min<T> min
				? new MinMaxExclusive<>(min.min, maxExclusive)
				: lowerBound instanceof MinExclusive<T> min
				? new MinExclusiveMaxExclusive<>(min.minExclusive, maxExclusive)
				: this;
		}

		@Override
		public int compare(T other) {
			// Never returns -1, as there is no lower end; with maxExclusive 10, the value 9 gives
			// 0 and 10 gives 1.
			return maxExclusive.compareTo(other) > 0 ? 0 : 1;
		}

		@Override
		public LowerBound<T> lowerBound() {
			return new Unlimited<>();
		}

		@Override
		public UpperBound<T> filter(Predicate<@NonNull ? super T> filter) {
			// The predicate is applied to the end value, not to members of the range; a failing
			// end is dropped to Unlimited.
			return filter.test(maxExclusive) ? this : new Unlimited<>();
		}

		@Override
		public <@NonNull R extends Comparable<? super R>> MaxExclusive<R> map(Function<? super T, ? extends R> mapping) {
			// Only the end value is mapped, so the result describes the mapped values only when
			// mapping keeps their order.
			return new MaxExclusive<>(mapping.apply(maxExclusive));
		}

		@Override
		public T orElse(T other) {
			// The end is always present here, so other is ignored.
			return maxExclusive;
		}

		@Override
		public Stream<T> stream() {
			return Stream.of(maxExclusive);
		}

		@Override
		public Optional<T> toOptional() {
			return Optional.of(maxExclusive);
		}

		@Override
		public String toString() {
			return "< " + maxExclusive;
		}

		@Override
		public UpperBound<T> upperBound() {
			return this;
		}

	}

	public static record Max<@NonNull T extends Comparable<? super T>>(T max) implements ClampableUpperBound<T> {

		public Max {
			Objects.requireNonNull(max);
		}

		@Override
		public T clamp(T value) {
			// Returns value when it is at most max, else max; with max 10, the value 12 clamps to
			// 10 and 7 stays 7.
			return max.compareTo(value) >= 0 ? value : max;
		}

		@Override
		public Limit<T> combine(LowerBound<T> lowerBound) {
			return lowerBound instanceof Min<T> min
				? new MinMax<>(min.min, max)
				: lowerBound instanceof MinExclusive<T> min
				? new MinExclusiveMax<>(min.minExclusive, max)
				: this;
		}

		@Override
		public int compare(T other) {
			// Inclusive: with max 10, the value 10 gives 0 and 11 gives 1.
			return max.compareTo(other) >= 0 ? 0 : 1;
		}

		@Override
		public ClampableLowerBound<T> lowerBound() {
			// There is no lower end, so the lower side is reported as Unlimited.
			return new Unlimited<>();
		}

		@Override
		public ClampableUpperBound<T> filter(Predicate<@NonNull ? super T> filter) {
			return filter.test(max) ? this : new Unlimited<>();
		}

		@Override
		public <@NonNull R extends Comparable<? super R>> Max<R> map(Function<? super T, ? extends R> mapping) {
			return new Max<>(mapping.apply(max));
		}

		@Override
		public T orElse(T other) {
			return max;
		}

		@Override
		public Stream<T> stream() {
			return Stream.of(max);
		}

		@Override
		public Optional<T> toOptional() {
			return Optional.of(max);
		}

		@Override
		public String toString() {
			return "<= " + max;
		}

		@Override
		public ClampableUpperBound<T> upperBound() {
			return this;
		}

	}

	public static record Min<@NonNull T extends Comparable<? super T>>(T min) implements ClampableLowerBound<T> {

		public Min {
			Objects.requireNonNull(min);
		}

		@Override
		public T clamp(T value) {
			// With min 3, the value 1 clamps to 3 and 5 stays 5.
			return min.compareTo(value) <= 0 ? value : min;
		}

		@Override
		public Limit<T> combine(UpperBound<T> upperBound) {
			return upperBound instanceof Max<T> max
				? new MinMax<>(min, max.max)
				: upperBound instanceof MaxExclusive<T> max
				? new MinMaxExclusive<>(min, max.maxExclusive)
				: this;
		}

		@Override
		public int compare(T other) {
			// Never returns 1, as there is no upper end; with min 3, the value 3 gives 0 and 2
			// gives -1.
			return min.compareTo(other) <= 0 ? 0 : -1;
		}

		@Override
		public ClampableLowerBound<T> lowerBound() {
			return this;
		}

		@Override
		public ClampableLowerBound<T> filter(Predicate<@NonNull ? super T> filter) {
			// A failing end value turns the bound into Unlimited rather than an empty range.
			return filter.test(min) ? this : new Unlimited<>();
		}

		@Override
		public <@NonNull R extends Comparable<? super R>> Min<R> map(Function<? super T, ? extends R> mapping) {
			return new Min<>(mapping.apply(min));
		}

		@Override
		public T orElse(T other) {
			return min;
		}

		@Override
		public Stream<T> stream() {
			return Stream.of(min);
		}

		@Override
		public Optional<T> toOptional() {
			return Optional.of(min);
		}

		@Override
		public String toString() {
			return ">= " + min;
		}

		@Override
		public ClampableUpperBound<T> upperBound() {
			return new Unlimited<>();
		}

	}

	public static record MinExclusive<@NonNull T extends Comparable<? super T>>(T minExclusive) implements LowerBound<T> {

		public MinExclusive {
			Objects.requireNonNull(minExclusive);
		}

		@Override
		public Limit<T> combine(UpperBound<T> upperBound) {
			return upperBound instanceof Max<T> max
				? new MinExclusiveMax<>(minExclusive, max.max)
				: upperBound instanceof MaxExclusive<T> max
				? new MinExclusiveMaxExclusive<>(minExclusive, max.maxExclusive)
				: this;
		}

		@Override
		public int compare(T other) {
			// Strict: with minExclusive 0, the value 0 gives -1 and 1 gives 0.
			return minExclusive.compareTo(other) < 0 ? 0 : -1;
		}

		@Override
		public LowerBound<T> lowerBound() {
			return this;
		}

		@Override
		public LowerBound<T> filter(Predicate<@NonNull ? super T> filter) {
			return filter.test(minExclusive) ? this : new Unlimited<>();
		}

		@Override
		public <@NonNull R extends Comparable<? super R>> MinExclusive<R> map(Function<? super T, ? extends R> mapping) {
			return new MinExclusive<>(mapping.apply(minExclusive));
		}

		@Override
		public T orElse(T other) {
			return minExclusive;
		}

		@Override
		public Stream<T> stream() {
			return Stream.of(minExclusive);
		}

		@Override
		public Optional<T> toOptional() {
			return Optional.of(minExclusive);
		}

		@Override
		public String toString() {
			return "> " + minExclusive;
		}

		@Override
		public UpperBound<T> upperBound() {
			return new Unlimited<>();
		}

	}

	public static record MinMax<@NonNull T extends Comparable<? super T>>(T min, T max) implements Bounded<T>, Clampable<T> {

		public MinMax {
			Objects.requireNonNull(min);
			Objects.requireNonNull(max);
		}

		/**
		 * Builds a range holding one value, for which isSigleton is true.
		 */
		public MinMax(T sigleton) {
			this(sigleton, sigleton);
		}

		public T clamp(T value) {
			// Checks min first. With min 1 and max 10: 0 gives 1, 5 gives 5, 12 gives 10. For the
			// empty MinMax(5, 3), values below 5 clamp to 5 and all others to 3.
			return min.compareTo(value) <= 0 ? max.compareTo(value) >= 0 ? value : max : min;
		}

		@Override
		public int compare(T other) {
			return min.compareTo(other) <= 0 ? max.compareTo(other) >= 0 ? 0 : 1 : -1;
		}

		@Override
		public boolean isEmpty() {
			// Both ends are inclusive, so equal ends form a one-value range; only min > max is
			// empty.
			return min.compareTo(max) > 0;
		}

		public boolean isSigleton() {
			return min.compareTo(max) == 0;
		}

		@Override
		public Clampable<T> filter(Predicate<@NonNull ? super T> filter) {
			// Filters each end and rebuilds through Clampable.ofNullable so the result stays
			// Clampable. Both ends passing gives MinMax, one gives Min or Max, and none gives
			// Unlimited.
			return Clampable.ofNullable(lowerBound().filter(filter).toOptional().orElse(null),
				upperBound().filter(filter).toOptional().orElse(null));
		}

		@Override
		public <@NonNull R extends Comparable<? super R>> MinMax<R> map(Function<? super T, ? extends R> mapping) {
			// Each end is mapped independently; a mapping that reverses order gives a range whose
			// isEmpty is true.
			return new MinMax<>(mapping.apply(min), mapping.apply(max));
		}

		@Override
		public Min<T> lowerBound() {
			return new Min<>(min);
		}

		@Override
		public String toString() {
			return ">= " + min + " & <= " + max;
		}

		@Override
		public Max<T> upperBound() {
			return new Max<>(max);
		}

	}

	/**
	 * Relies on the Bounded default filter, which may return a single bound or Unlimited.
	 */
	public static record MinExclusiveMax<@NonNull T extends Comparable<? super T>>(T minExclusive, T max) implements Bounded<T> {

		public MinExclusiveMax {
			Objects.requireNonNull(minExclusive);
			Objects.requireNonNull(max);
		}

		@Override
		public int compare(T other) {
			return minExclusive.compareTo(other) < 0 ? max.compareTo(other) >= 0 ? 0 : 1 : -1;
		}

		@Override
		public boolean isEmpty() {
			// Uses >= because an exclusive min equal to max leaves no value, so (3, 3] is empty.
			return minExclusive.compareTo(max) >= 0;
		}

		@Override
		public <@NonNull R extends Comparable<? super R>> MinExclusiveMax<R> map(Function<? super T, ? extends R> mapping) {
			return new MinExclusiveMax<>(mapping.apply(minExclusive), mapping.apply(max));
		}

		@Override
		public MinExclusive<T> lowerBound() {
			return new MinExclusive<>(minExclusive);
		}

		@Override
		public String toString() {
			return "> " + minExclusive + " & <= " + max;
		}

		@Override
		public Max<T> upperBound() {
			return new Max<>(max);
		}

	}

	public static record MinMaxExclusive<@NonNull T extends Comparable<? super T>>(T min, T maxExclusive) implements Bounded<T> {

		public MinMaxExclusive {
			Objects.requireNonNull(min);
			Objects.requireNonNull(maxExclusive);
		}

		@Override
		public int compare(T other) {
			return min.compareTo(other) <= 0 ? maxExclusive.compareTo(other) > 0 ? 0 : 1 : -1;
		}

		@Override
		public boolean isEmpty() {
			// Uses >= because an exclusive max equal to min leaves no value, so [3, 3) is empty.
			return min.compareTo(maxExclusive) >= 0;
		}

		@Override
		public <@NonNull R extends Comparable<? super R>> MinMaxExclusive<R> map(Function<? super T, ? extends R> mapping) {
			return new MinMaxExclusive<>(mapping.apply(min), mapping.apply(maxExclusive));
		}

		@Override
		public Min<T> lowerBound() {
			return new Min<>(min);
		}

		@Override
		public String toString() {
			return ">= " + min + " & < " + maxExclusive;
		}

		@Override
		public MaxExclusive<T> upperBound() {
			return new MaxExclusive<>(maxExclusive);
		}

	}

	public static record MinExclusiveMaxExclusive<@NonNull T extends Comparable<? super T>>(T minExclusive, T maxExclusive) implements Bounded<T> {

		public MinExclusiveMaxExclusive {
			Objects.requireNonNull(minExclusive);
			Objects.requireNonNull(maxExclusive);
		}

		@Override
		public int compare(T other) {
			// With minExclusive 0 and maxExclusive 10: 0 gives -1, 10 gives 1, and 5 gives 0.
			return minExclusive.compareTo(other) < 0 ? maxExclusive.compareTo(other) > 0 ? 0 : 1 : -1;
		}

		@Override
		public boolean isEmpty() {
			return minExclusive.compareTo(maxExclusive) >= 0;
		}

		@Override
		public <@NonNull R extends Comparable<? super R>> MinExclusiveMaxExclusive<R> map(Function<? super T, ? extends R> mapping) {
			return new MinExclusiveMaxExclusive<>(mapping.apply(minExclusive), mapping.apply(maxExclusive));
		}

		@Override
		public LowerBound<T> lowerBound() {
			return new MinExclusive<>(minExclusive);
		}

		@Override
		public String toString() {
			return "> " + minExclusive + " & < " + maxExclusive;
		}

		@Override
		public UpperBound<T> upperBound() {
			return new MaxExclusive<T>(maxExclusive);
		}

	}

	/**
	 * Stands for a side with no end, so it is both a lower and an upper bound. It contains every
	 * non-null value, clamps nothing and yields the other side when combined.
	 */
	public static record Unlimited<@NonNull T extends Comparable<? super T>>() implements ClampableLowerBound<T>, ClampableUpperBound<T> {

		@Override
		public T clamp(T value) {
			return value;
		}

		@Override
		public Limit<T> combine(LowerBound<T> lowerBound) {
			return lowerBound;
		}

		@Override
		public Limit<T> combine(UpperBound<T> upperBound) {
			return upperBound;
		}

		@Override
		public int compare(T other) {
			// Rejects null so that a null argument fails here as well, although the result does
			// not depend on other.
			Objects.requireNonNull(other);
			return 0;
		}

		@Override
		public boolean isUnlimited() {
			return true;
		}

		@Override
		public ClampableLowerBound<T> lowerBound() {
			return this;
		}

		@Override
		public Unlimited<T> filter(Predicate<@NonNull ? super T> filter) {
			return this;
		}

		@Override
		public <@NonNull R extends Comparable<? super R>> Unlimited<R> map(Function<? super T, ? extends R> mapping) {
			// mapping is only checked for null and never called, as there is no end value to map.
			Objects.requireNonNull(mapping);
			return new Unlimited<>();
		}

		@Override
		public T orElse(T other) {
			return other;
		}

		@Override
		public Stream<T> stream() {
			// Yields no elements, so streams of bounds can be flat-mapped to just the ends that
			// exist.
			return Stream.empty();
		}

		@Override
		public Optional<T> toOptional() {
			return Optional.empty();
		}

		@Override
		public String toString() {
			return "\u221e";
		}

		@Override
		public ClampableUpperBound<T> upperBound() {
			return this;
		}

	}

}
