/*
 * Wraps a Payment after calculation with a resolved currency and an amount that is always
 * Converted. Identifier, payment method and transaction time are delegated to the base payment.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import static java.util.Objects.requireNonNull;

import java.time.OffsetDateTime;
import java.util.function.Predicate;

import net.selsania.korona.pos.calculations.core.receipt.Payment.Amount.Converted;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.RoundingResult;

import org.jspecify.annotations.NonNull;

public record PaymentResult(
		Payment base,
		Currency currency,
		Converted amount) implements Identified {

	public PaymentResult {
		requireNonNull(base);
		requireNonNull(currency);
		requireNonNull(amount);
	}

	/**
	 * Takes the currency from Payment.currency(), turns an Unconverted amount into a Converted
	 * whose value equals its input, and passes an already Converted amount through unchanged.
	 */
	public PaymentResult(Payment base) {
		this(
				base,
				base.currency(),
				base.amount().mapByType(
						unconverted -> new Converted(unconverted.input()),
						converted -> converted
				)
		);
	}

	@Override
	public Object identifier() {
		return base.identifier();
	}

	public PaymentMethod paymentMethod() {
		return base.paymentMethod();
	}

	public OffsetDateTime transactionTime() {
		return base.transactionTime();
	}

	public RoundingResult value() {
		// Read from this result's amount field.
		return amount.value();
	}

	public boolean validateAmount(Predicate<@NonNull Decimal> check) {
		// The input is checked against this record's currency field. The value is checked by check.
		return amount.validate(currency::validateAmount, check);
	}
}
