// Stand-in for the maker's outside util library (net.selsania.util), which no registry serves.
// Holds only the members of Try that the TSE services (tse) and the payment helpers
// (payment) call.
package net.selsania.util;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The result of a computation that either gave a value (a success, which may hold null) or
 * failed with an exception. Mapping a failure keeps it; an exception thrown by a mapping turns
 * the result into a failure.
 */
public abstract sealed class Try<T> {

	/**
	 * A function that may throw.
	 */
	@FunctionalInterface
	public interface FailableFunction<T, R> {
		R apply(T value) throws Exception;
	}

	/**
	 * A supplier that may throw.
	 */
	@FunctionalInterface
	public interface FailableSupplier<T> {
		T get() throws Exception;
	}

	private Try() {
	}

	public static <T> Try<T> of(final T value) {
		return new Success<>(value);
	}

	public static <T> Try<T> ofFailable(final FailableSupplier<? extends T> supplier) {
		try {
			return new Success<>(supplier.get());
		} catch (Exception e) {
			return new Failure<>(e);
		}
	}

	public static <T> Try<T> failure(final Exception exception) {
		return new Failure<>(Objects.requireNonNull(exception));
	}

	public abstract <U> Try<U> map(FailableFunction<? super T, ? extends U> mapping);

	public abstract <U> Try<U> flatMap(FailableFunction<? super T, ? extends Try<U>> mapping);

	/**
	 * Replaces the exception of a failure; a success stays as it is.
	 */
	public abstract Try<T> mapFailure(Function<? super Exception, ? extends Exception> mapping);

	/**
	 * Replaces a failure by the Try that the mapping gives for its exception.
	 */
	public abstract Try<T> flatMapFailure(Function<? super Exception, ? extends Try<T>> mapping);

	/**
	 * Hands the value of a success on; a failure is dropped.
	 */
	public abstract void ifSucceed(Consumer<? super T> action);

	public abstract T orElse(T other);

	public abstract T orElseGet(Supplier<? extends T> other);

	/**
	 * The value, or for a failure what the recovery makes of its exception.
	 */
	public abstract T orElseRecover(Function<? super Exception, ? extends T> recovery);

	/**
	 * The value, or the failure's own exception thrown.
	 */
	public abstract T orElseThrow() throws Exception;

	public abstract <X extends Exception> T orElseThrow(Function<? super Exception, ? extends X> exceptionMapping)
		throws X;

	private static final class Success<T> extends Try<T> {

		private final T value;

		Success(final T value) {
			this.value = value;
		}

		@Override
		public <U> Try<U> map(final FailableFunction<? super T, ? extends U> mapping) {
			return ofFailable(() -> mapping.apply(value));
		}

		@Override
		public <U> Try<U> flatMap(final FailableFunction<? super T, ? extends Try<U>> mapping) {
			try {
				return Objects.requireNonNull(mapping.apply(value));
			} catch (Exception e) {
				return new Failure<>(e);
			}
		}

		@Override
		public Try<T> mapFailure(final Function<? super Exception, ? extends Exception> mapping) {
			return this;
		}

		@Override
		public Try<T> flatMapFailure(final Function<? super Exception, ? extends Try<T>> mapping) {
			return this;
		}

		@Override
		public void ifSucceed(final Consumer<? super T> action) {
			action.accept(value);
		}

		@Override
		public T orElse(final T other) {
			return value;
		}

		@Override
		public T orElseGet(final Supplier<? extends T> other) {
			return value;
		}

		@Override
		public T orElseRecover(final Function<? super Exception, ? extends T> recovery) {
			return value;
		}

		@Override
		public T orElseThrow() {
			return value;
		}

		@Override
		public <X extends Exception> T orElseThrow(final Function<? super Exception, ? extends X> exceptionMapping) {
			return value;
		}

		@Override
		public String toString() {
			return "Success[" + value + "]";
		}
	}

	private static final class Failure<T> extends Try<T> {

		private final Exception exception;

		Failure(final Exception exception) {
			this.exception = exception;
		}

		@Override
		public <U> Try<U> map(final FailableFunction<? super T, ? extends U> mapping) {
			return new Failure<>(exception);
		}

		@Override
		public <U> Try<U> flatMap(final FailableFunction<? super T, ? extends Try<U>> mapping) {
			return new Failure<>(exception);
		}

		@Override
		public Try<T> mapFailure(final Function<? super Exception, ? extends Exception> mapping) {
			return new Failure<>(Objects.requireNonNull(mapping.apply(exception)));
		}

		@Override
		public Try<T> flatMapFailure(final Function<? super Exception, ? extends Try<T>> mapping) {
			return Objects.requireNonNull(mapping.apply(exception));
		}

		@Override
		public void ifSucceed(final Consumer<? super T> action) {
		}

		@Override
		public T orElse(final T other) {
			return other;
		}

		@Override
		public T orElseGet(final Supplier<? extends T> other) {
			return other.get();
		}

		@Override
		public T orElseRecover(final Function<? super Exception, ? extends T> recovery) {
			return recovery.apply(exception);
		}

		@Override
		public T orElseThrow() throws Exception {
			throw exception;
		}

		@Override
		public <X extends Exception> T orElseThrow(final Function<? super Exception, ? extends X> exceptionMapping)
			throws X {
			throw exceptionMapping.apply(exception);
		}

		@Override
		public String toString() {
			return "Failure[" + exception + "]";
		}
	}
}
