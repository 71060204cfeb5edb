/*
 * Represents a monetary sum as three views of one amount: a rounding result, a discounted price
 * with its discounts, and a taxed price with its tax payments. The canonical constructor merges
 * discounts sharing an origin and tax payments sharing a taxation, so every PriceSum built through
 * merge, apply or the other constructors stays collapsed. merge and apply run one Decimal
 * operation over all three views together.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import static java.util.Objects.requireNonNull;
import static java.util.function.UnaryOperator.identity;
import static java.util.stream.Collectors.filtering;
import static java.util.stream.Collectors.reducing;
import static java.util.stream.Collectors.teeing;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;
import static net.selsania.korona.pos.utils.money.discount.DiscountExpression.toDiscountExpression;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BinaryOperator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.calculations.core.receipt._internal.Validation;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting;
import net.selsania.korona.pos.calculations.core.receipt.tax.TaxDefinition;
import net.selsania.korona.pos.calculations.core.receipt.tax.Taxation;
import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.DiscountedPrice;
import net.selsania.korona.pos.utils.money.RoundingResult;
import net.selsania.korona.pos.utils.money.TaxedPrice;
import net.selsania.korona.pos.utils.money.discount.Discount;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;
import net.selsania.korona.pos.utils.money.tax.TaxAdjustment;
import net.selsania.korona.pos.utils.money.tax.TaxPayment;

import org.jspecify.annotations.NonNull;

public record PriceSum(
		RoundingResult rounded,
		DiscountedPrice<@NonNull DiscountOrigin> discounted,
		TaxedPrice<@NonNull TaxDefinition> taxed) implements Arithmetic<@NonNull PriceSum>, Serializable {

	public static final PriceSum ZERO = new PriceSum(
			RoundingResult.ZERO,
			DiscountedPrice.zero(),
			TaxedPrice.zero()
	);

	/**
	 * Only rounded gets an explicit null check, but discounted and taxed are dereferenced at once,
	 * so null fails for them too. toMap combines duplicates with Arithmetic::add, e.g. two
	 * discounts of 1 and 2 from one origin become one of 3, and LinkedHashMap keeps first-seen
	 * order.
	 */
	public PriceSum {
		requireNonNull(rounded);

		// merge discounts of the same origin, keeping first-seen order
		discounted = new DiscountedPrice<>(
				discounted.value(),
				List.copyOf(discounted.discounts().stream()
						.sequential()
						.collect(toMap(Discount::origin, identity(), Arithmetic::add, LinkedHashMap::new))
						.values())
		);

		// merge tax payments of the same taxation, keeping first-seen order
		taxed = new TaxedPrice<>(
				taxed.value(),
				List.copyOf(taxed.taxPayments().stream()
						.sequential()
						.collect(toMap(TaxPayment::taxation, identity(), Arithmetic::add, LinkedHashMap::new))
						.values())
		);
	}

	/**
	 * Only Fixed discounting and taxation contribute their stored discounts and tax payments; any
	 * other variant uses the one-argument constructors on the rounded value.
	 */
	public PriceSum(RoundingResult rounded, Discounting discounting, Taxation taxation) {
		this(
				rounded,
				discounting instanceof Discounting.Fixed fixedDiscounting
						? new DiscountedPrice<>(rounded.value(), fixedDiscounting.discounts())
						: new DiscountedPrice<>(rounded.value()),
				taxation instanceof Taxation.Fixed fixedTaxation
						? new TaxedPrice<>(rounded.value(), fixedTaxation.taxPayments())
						: new TaxedPrice<>(rounded.value())
		);
	}

	public PriceSum(RoundingResult rounded) {
		this(
				rounded,
				new DiscountedPrice<>(rounded.value()),
				new TaxedPrice<>(rounded.value())
		);
	}

	/**
	 * Treats value as already exact, with a zero second rounding component, and uses it for all
	 * three views.
	 */
	public PriceSum(Decimal value) {
		this(
				new RoundingResult(value, Decimal.ZERO),
				new DiscountedPrice<>(value),
				new TaxedPrice<>(value)
		);
	}

	public Decimal base() {
		return rounded.value();
	}

	public Decimal baseExact() {
		return rounded.exactValue();
	}

	public Decimal discount() {
		return discounted.discount();
	}

	/**
	 * Keeps discounts whose origin passes the filter and adds the amounts of the rest back onto
	 * the price value, e.g. value 90 with removed amounts totalling 5 becomes value 95 holding
	 * only the kept discounts.
	 */
	public DiscountedPrice<@NonNull DiscountOrigin> discounted(Predicate<@NonNull DiscountOrigin> originFilter) {
		Predicate<Discount<DiscountOrigin>> filter = discount -> originFilter.test(discount.origin());
		return discounted.discounts()
				.stream()
				.collect(teeing(
						filtering(filter, toList()),
						filtering(filter.negate(), reducing(Decimal.ZERO, Discount::amount, Decimal::add)),
						(preservedDiscounts, removedSum) -> new DiscountedPrice<>(
								discounted.value().add(removedSum),
								preservedDiscounts
						)
				));
	}

	public Decimal receiptDiscount() {
		// Filters to origins for which DiscountOrigin::receipt is true and reads discount() of
		// that filtered price.
		return discounted(DiscountOrigin::receipt).discount();
	}

	public List<@NonNull Discount<@NonNull DiscountOrigin>> discounts() {
		return discounted.discounts();
	}

	public Decimal gross() {
		return taxed.gross();
	}

	@Override
	public PriceSum merge(PriceSum other, BinaryOperator<@NonNull Decimal> operation) {
		// Each view merges with its counterpart, and the result passes through the canonical
		// constructor again, so entries that now share an origin or taxation are combined.
		return new PriceSum(
				rounded.merge(other.rounded, operation),
				discounted.merge(other.discounted, operation),
				taxed.merge(other.taxed, operation)
		);
	}

	@Override
	public PriceSum apply(UnaryOperator<@NonNull Decimal> operation) {
		// Applies the operation to all three views, then re-normalizes through the canonical
		// constructor.
		return new PriceSum(
				rounded.apply(operation),
				discounted.apply(operation),
				taxed.apply(operation)
		);
	}

	public Decimal net() {
		return taxed.net();
	}

	/**
	 * @see Decimal#signum()
	 */
	public int signum() {
		// Sign of the taxed value, not of the rounded base.
		return value().signum();
	}

	public Decimal tax() {
		return taxAdjustment().taxAmount();
	}

	public TaxAdjustment taxAdjustment() {
		return taxed.adjustment();
	}

	public List<@NonNull TaxPayment<@NonNull TaxDefinition>> taxPayments() {
		return taxed.taxPayments();
	}

	/**
	 * Checks rounded, discounted and taxed in that order, stopping at the first failure.
	 */
	public boolean validate(Predicate<@NonNull Decimal> check) {
		var validation = Validation.of(check);
		return validation.validate(rounded) &&
				validation.validate(discounted) &&
				validation.validate(taxed);
	}

	public Decimal value() {
		return taxed.value();
	}

	public PriceSum withTaxed(TaxedPrice<@NonNull TaxDefinition> newTaxed) {
		// Replaces only the tax view; rounded and discounted are kept as they are.
		return new PriceSum(rounded, discounted, newTaxed);
	}

	/**
	 * @see Arithmetic#safeDivisionBy(Decimal)
	 */
	public PriceSum unitPricePer(Decimal quantity) {
		// Passes the absolute quantity to Arithmetic.safeDivisionBy, so quantities -3 and 3 give
		// the same unit price.
		return apply(Arithmetic.safeDivisionBy(quantity.abs()));
	}

	public PriceSum calculateDiscount(
			List<DiscountExpression.@NonNull Operation<@NonNull DiscountOrigin>> discountingOperations,
			int maxLevel,
			UnaryOperator<@NonNull Decimal> moneyRounding) {
		// Drops operations whose origin level exceeds maxLevel, builds one expression grouped by
		// level, and evaluates it on a fresh DiscountedPrice of the rounded value, so earlier
		// discounts are replaced rather than added to. rounded and taxed are kept, so tax is not
		// recomputed here.
		return new PriceSum(
				rounded,
				discountingOperations.stream()
						.filter(op -> op.origin().level() <= maxLevel)
						.collect(toDiscountExpression(DiscountOrigin::level))
						.evaluate(new DiscountedPrice<>(rounded.value()), moneyRounding),
				taxed
		);
	}
}
