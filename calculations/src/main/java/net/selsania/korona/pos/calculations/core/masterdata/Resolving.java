/*
 * Defines a lookup from a key to an optional value, plus Key variants for finding master-data
 * references by UUID, lid, number or name. Table keeps a list of values and derives each one's
 * reference. It answers a Key by dispatching through Key.mapType to one of four maps, each built
 * on first use. Lookups chain with or, which falls back to a second lookup when the first is
 * empty, and byId, byLid, byName and byNumber adapt a Key-based lookup to take the raw value
 * instead.
 */
package net.selsania.korona.pos.calculations.core.masterdata;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.LongFunction;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.jspecify.annotations.NonNull;

@FunctionalInterface
public interface Resolving<K, T> {
	/**
	 * Sealed to four records, so mapType is a closed case split: each variant calls exactly one of
	 * the four functions with its value and ignores the rest.
	 */
	sealed interface Key extends Serializable {
		<T> T mapType(Function<UUID, T> idMapping,
		              LongFunction<T> lidMapping,
		              Function<String, T> numberMapping,
		              Function<String, T> nameMapping);

		/**
		 * True when the reference's field of this key's kind equals the key's value; for example,
		 * ByNumber("42") matches any reference whose number() is "42".
		 */
		boolean references(MasterDataObjectReference<?> ref);

		record ById(UUID value) implements Key {
			public ById {
				Objects.requireNonNull(value);
			}

			/**
			 * Takes the reference's own id, so new ById(ref).references(ref) is always true.
			 */
			public ById(MasterDataObjectReference<?> ref) {
				this(ref.id());
			}

			@Override
			public <T> T mapType(final Function<UUID, T> idMapping,
			                     final LongFunction<T> lidMapping,
			                     final Function<String, T> numberMapping,
			                     final Function<String, T> nameMapping) {
				return idMapping.apply(this.value);
			}

			@Override
			public boolean references(final MasterDataObjectReference<?> ref) {
				return this.value.equals(ref.id());
			}
		}

		/**
		 * The value is a primitive long, so there is no null check, and references compares with
		 * ==.
		 */
		record ByLid(long value) implements Key {
			public ByLid(MasterDataObjectReference<?> ref) {
				this(ref.lid());
			}

			@Override
			public <T> T mapType(final Function<UUID, T> idMapping,
			                     final LongFunction<T> lidMapping,
			                     final Function<String, T> numberMapping,
			                     final Function<String, T> nameMapping) {
				return lidMapping.apply(this.value);
			}

			@Override
			public boolean references(final MasterDataObjectReference<?> ref) {
				return this.value == ref.lid();
			}
		}

		record ByNumber(String value) implements Key {
			public ByNumber {
				Objects.requireNonNull(value);
			}

			public ByNumber(MasterDataObjectReference<?> ref) {
				this(ref.number());
			}

			@Override
			public <T> T mapType(final Function<UUID, T> idMapping,
			                     final LongFunction<T> lidMapping,
			                     final Function<String, T> numberMapping,
			                     final Function<String, T> nameMapping) {
				return numberMapping.apply(this.value);
			}

			@Override
			public boolean references(final MasterDataObjectReference<?> ref) {
				return this.value.equals(ref.number());
			}
		}

		record ByName(String value) implements Key {
			public ByName {
				Objects.requireNonNull(value);
			}

			public ByName(MasterDataObjectReference<?> ref) {
				this(ref.name());
			}

			@Override
			public <T> T mapType(final Function<UUID, T> idMapping,
			                     final LongFunction<T> lidMapping,
			                     final Function<String, T> numberMapping,
			                     final Function<String, T> nameMapping) {
				return nameMapping.apply(this.value);
			}

			@Override
			public boolean references(final MasterDataObjectReference<?> ref) {
				return this.value.equals(ref.name());
			}
		}
	}

	/**
	 * Resolves a Key against a fixed list of values. referenceOf derives each value's reference,
	 * and that reference's id, lid, number and name become the keys of the four indexes.
	 */
	final class Table<@NonNull R extends MasterDataObjectReference<R>, @NonNull T> implements
			Resolving<Resolving.@NonNull Key, T> {
		private final Supplier<Map<UUID, T>> idIndex;
		private final Supplier<Map<Long, T>> lidIndex;
		private final Supplier<Map<String, T>> nameIndex;
		private final Supplier<Map<String, T>> numberIndex;

		/**
		 * The entry list is built here, so referenceOf runs once per value at construction time,
		 * and later changes to resolved do not reach the table.
		 */
		public Table(Function<? super T, ? extends R> referenceOf, Collection<? extends T> resolved) {
			final List<Map.Entry<R, T>> referenceEntries =
					resolved.stream().map(t -> Map.<R, T>entry(referenceOf.apply(t), t)).toList();
			// indexes are built on first use only
			this.idIndex = lazy(() -> referenceEntries.stream().collect(toMapBy(MasterDataObjectReference::id)));
			this.lidIndex = lazy(() -> referenceEntries.stream().collect(toMapBy(MasterDataObjectReference::lid)));
			this.numberIndex = lazy(() -> referenceEntries.stream().collect(toMapBy(MasterDataObjectReference::number)));
			this.nameIndex = lazy(() -> referenceEntries.stream().collect(toMapBy(MasterDataObjectReference::name)));
		}

		/**
		 * Touches only the index for the key's kind; a ByName query builds the name map and leaves
		 * the other three unbuilt.
		 */
		public boolean contains(final Key key) {
			return key.mapType(
					id -> this.idIndex.get().containsKey(id),
					lid -> this.lidIndex.get().containsKey(lid),
					number -> this.numberIndex.get().containsKey(number),
					name -> this.nameIndex.get().containsKey(name)
			);
		}

		/**
		 * A key with no entry maps to null, and Optional.ofNullable turns that into empty.
		 */
		@Override
		public Optional<T> resolve(final Key key) {
			return Optional.ofNullable(
					key.mapType(
							id -> this.idIndex.get().get(id),
							lid -> this.lidIndex.get().get(lid),
							number -> this.numberIndex.get().get(number),
							name -> this.nameIndex.get().get(name)
					)
			);
		}

		public static <@NonNull R extends MasterDataObjectReference<R>, @NonNull T> Collector<T, @NonNull ?, Table<R, T>> toTable(
				Function<? super T, ? extends R> referenceOf) {
			return Collectors.collectingAndThen(
					Collectors.toList(), list -> new Table<>(referenceOf, list)
			);
		}

		/**
		 * Stores the result in an AtomicReference and computes only while it is null. Concurrent
		 * first calls may each run the computation, but updateAndGet retries, so every caller
		 * returns the single stored map.
		 */
		private static <T> Supplier<T> lazy(Supplier<@NonNull T> computation) {
			final AtomicReference<T> ref = new AtomicReference<>();
			return () -> ref.updateAndGet(value -> value == null ?
					computation.get() :
					value
			);
		}

		// on duplicate keys the first entry wins
		private static <R extends MasterDataObjectReference<R>, K, T> Collector<Map.Entry<@NonNull R, T>, ?, @NonNull Map<K, T>> toMapBy(
				Function<? super @NonNull R, ? extends @NonNull K> keyOf) {
			// References built through the three-argument constructors all carry lid 0, so in a
			// lid index they collide and ByLid(0) finds only the first of them.
			return Collectors.toMap(entry -> keyOf.apply(entry.getKey()), Map.Entry::getValue,
					(first, second) -> first
			);
		}
	}

	/**
	 * Tries this lookup first and asks the alternative only when the result is empty; a.or(b)
	 * returns a's value whenever a finds one and never calls b then.
	 */
	default Resolving<K, T> or(Resolving<K, T> alternative) {
		Objects.requireNonNull(alternative);
		return reference -> resolve(reference).or(() -> alternative.resolve(reference));
	}

	Optional<@NonNull T> resolve(@NonNull K reference);

	/**
	 * Wraps each raw UUID in a Key.ById before delegating, so the result takes UUIDs while base
	 * keeps taking Keys.
	 */
	static <T> Resolving<UUID, T> byId(Resolving<? super Key, T> base) {
		Objects.requireNonNull(base);
		return id -> base.resolve(new Key.ById(id));
	}

	static <T> Resolving<@NonNull Long, T> byLid(Resolving<? super Key, T> base) {
		Objects.requireNonNull(base);
		// Unboxes with longValue(), so a null lid throws NullPointerException.
		return lid -> base.resolve(new Key.ByLid(lid.longValue()));
	}

	static <T> Resolving<@NonNull String, T> byName(Resolving<? super Key, T> base) {
		Objects.requireNonNull(base);
		return name -> base.resolve(new Key.ByName(name));
	}

	static <T> Resolving<String, T> byNumber(Resolving<? super Key, T> base) {
		Objects.requireNonNull(base);
		return number -> base.resolve(new Key.ByNumber(number));
	}

	static <T> Resolving<T, T> identity() {
		// The reference itself becomes the value, and a null reference gives empty.
		return Optional::ofNullable;
	}

	static <T, R> Resolving<T, R> none() {
		// Ignores the reference and always answers empty; References.NONE uses it for every
		// component.
		return reference -> Optional.empty();
	}
}
