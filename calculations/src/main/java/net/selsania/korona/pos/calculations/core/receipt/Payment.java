/*
 * Models one payment on a receipt: an amount tied to a payment method and a transaction time, with
 * an optional currency that overrides the method's own. The amount is either Unconverted, holding
 * only the entered figure, or Converted, which keeps that figure beside a RoundingResult produced
 * from an exchange rate. mapByType lets callers branch on the two forms without instanceof, and
 * both forms support arithmetic that keeps their kind.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import static java.util.Objects.requireNonNull;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.receipt._internal.Validation;
import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.RoundingResult;

import org.jspecify.annotations.NonNull;

public record Payment(Object identifier,
                      Amount amount,
                      PaymentMethod paymentMethod,
                      OffsetDateTime transactionTime,
                      Maybe<@NonNull Currency> fixedCurrency) implements Identified {

	public sealed interface Amount extends Serializable {

		/**
		 * An Unconverted amount of Decimal.ZERO, so its value() is derived from zero with a zero
		 * second component.
		 */
		Amount ZERO = new Unconverted(Decimal.ZERO);

		Decimal input();

		RoundingResult value();

		<T> T mapByType(
				Function<@NonNull Unconverted, T> unconvertedMapping,
				Function<@NonNull Converted, T> convertedMapping);

		/**
		 * Both checks must pass, and because && short-circuits the value check runs only after the
		 * input check succeeds. The value check is adapted through Validation.of so it can test a
		 * whole RoundingResult.
		 */
		default boolean validate(
				Predicate<@NonNull Decimal> inputCheck,
				Predicate<@NonNull Decimal> valueCheck
		) {
			return inputCheck.test(this.input()) && Validation.of(valueCheck).validate(this.value());
		}

		record Unconverted(
				Decimal input) implements Amount, Arithmetic<@NonNull Unconverted> {

			public Unconverted {
				requireNonNull(input);
			}

			@Override
			public RoundingResult value() {
				// With no conversion the value is the input itself with a zero second component,
				// e.g. input 12.50 gives RoundingResult(12.50, 0).
				return new RoundingResult(input, Decimal.ZERO);
			}

			/**
			 * Keeps the original input and stores input multiplied by exchangeRate, passed through
			 * RoundingResult.round with the given rounding, e.g. input 10 at rate 1.5 rounds from
			 * 15.
			 */
			public Converted convert(
					Decimal exchangeRate,
					UnaryOperator<@NonNull Decimal> moneyRounding) {
				return new Converted(input, RoundingResult.round(input.multiply(exchangeRate), moneyRounding));
			}

			@Override
			public Unconverted apply(
					UnaryOperator<@NonNull Decimal> operation) {
				// Only the input changes and the kind stays Unconverted, so value() keeps
				// following the new input.
				return new Unconverted(operation.apply(input));
			}

			@Override
			public <T> T mapByType(
					Function<@NonNull Unconverted, T> unconvertedMapping,
					Function<@NonNull Converted, T> convertedMapping) {
				return unconvertedMapping.apply(this);
			}

			@Override
			public Unconverted merge(
					Unconverted other,
					BinaryOperator<@NonNull Decimal> operation) {
				// Combines both inputs with operation, e.g. adding Unconverted(3) and
				// Unconverted(4) yields Unconverted(7).
				return new Unconverted(operation.apply(input, other.input));
			}
		}

		record Converted(
				Decimal input,
				RoundingResult value) implements Amount, Arithmetic<@NonNull Converted> {

			public Converted {
				requireNonNull(input);
				requireNonNull(value);
			}

			/**
			 * Builds a Converted whose value is its input with a zero second component, as
			 * PaymentResult does for payments that were never converted.
			 */
			public Converted(Decimal input) {
				this(input, new RoundingResult(input, Decimal.ZERO));
			}

			@Override
			public Converted apply(UnaryOperator<@NonNull Decimal> operation) {
				// Runs the same operation on input and value so the two stay in step, e.g.
				// negating both.
				return new Converted(operation.apply(input), value.apply(operation));
			}

			@Override
			public <T> T mapByType(
					Function<@NonNull Unconverted, T> unconvertedMapping,
					Function<@NonNull Converted, T> convertedMapping) {
				return convertedMapping.apply(this);
			}

			@Override
			public Converted merge(Converted other, BinaryOperator<@NonNull Decimal> operation) {
				// Merges input with input and value with value, using the same operation for each.
				return new Converted(
						operation.apply(input, other.input),
						value.merge(other.value, operation)
				);
			}

			/**
			 * Leaves input untouched and adds toAdd only to the second component of value, through
			 * a RoundingResult whose first component is zero.
			 */
			public Converted withErrorAdded(Decimal toAdd) {
				return new Converted(input, value.add(new RoundingResult(Decimal.ZERO, toAdd)));
			}
		}
	}

	/**
	 * Every component must be non-null; an absent currency override is an empty Maybe, never null.
	 */
	public Payment {
		requireNonNull(identifier);
		requireNonNull(amount);
		requireNonNull(paymentMethod);
		requireNonNull(fixedCurrency);
		requireNonNull(transactionTime);
	}

	public Payment(
			Object identifier,
			Amount amount,
			PaymentMethod paymentMethod,
			OffsetDateTime transactionTime
	) {
		// Leaves fixedCurrency empty, so currency() falls back to the payment method's currency.
		this(identifier, amount, paymentMethod, transactionTime, Maybe.empty());
	}

	public Currency currency() {
		// A present fixedCurrency wins; otherwise the payment method's currency is read, only when
		// needed.
		return fixedCurrency.orElseGet(paymentMethod::currency);
	}
}
