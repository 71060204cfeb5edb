/*
 * Holds the input state of a receipt: its POS, optional overrides such as organizational unit,
 * economic zone, currency, customer group and customer, plus items, payments, discounting,
 * coupons, texts and verification results. calculate runs a fixed chain of ReceiptMutation steps
 * over the ReceiptResult built from it: sub products, localization, definition, discounts and
 * promotions, totals, info texts, dual pricing and validation. The additional-info query and
 * verification processes start from receiptResultOf(this) instead, without that chain. The nested
 * PriceGroupSelection decides which price group applies.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import static java.util.Objects.requireNonNull;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation.autoAddSubProducts;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation.calculateDiscountsAndPromotions;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation.calculateDualPricing;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation.calculateInfoTexts;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation.calculateTotals;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation.define;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation.localize;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation.receiptResultOf;
import static net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation.validate;
import static net.selsania.korona.pos.calculations.core.receipt.additionalinfo.QueryProcess.overrideSum;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference;
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference;
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalReceiptInfo;
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalReceiptInfoType;
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.QueryProcess;
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting;
import net.selsania.korona.pos.calculations.core.receipt.promotion.Coupon;
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionCard;
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationProcess;
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationResult;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record Receipt(Object identifier,
                      Pos pos,
                      Maybe<@NonNull OrganizationalUnit> organizationalUnit,
                      Maybe<@NonNull EconomicZoneReference> economicZone,
                      PriceGroupSelection priceGroupSelection,
                      Maybe<@NonNull Currency> currency,
                      Maybe<@NonNull CustomerGroup> customerGroup,
                      Maybe<@NonNull Customer> customer,
                      List<@NonNull AccountTransaction> accountTransactions,
                      List<@NonNull SaleBundle> saleBundles,
                      List<@NonNull VoucherTransaction> voucherTransactions,
                      List<@NonNull Payment> payments,
                      Discounting.Discountable discounting,
                      List<@NonNull Coupon> coupons,
                      Maybe<@NonNull PromotionCard> promotionCard,
                      List<InfoText.@NonNull Manual> infoTexts,
                      List<@NonNull AdditionalReceiptInfo> additionalInfos,
                      List<@NonNull VerificationResult> verificationResults,
                      Set<@NonNull PromotionReference> deactivatedPromotions
) implements Identified {

	/**
	 * DEFAULT and SECOND read the POS price group configuration unless the customer group supplies
	 * a price group, while Custom always returns its fixed group.
	 */
	public sealed interface PriceGroupSelection {
		PriceGroupSelection DEFAULT = new Default();
		PriceGroupSelection SECOND = new Second();

		PriceGroup priceGroupOf(Receipt receipt);

		sealed interface OfConfiguration extends PriceGroupSelection {
			PriceGroup priceGroupOf(PriceGroupConfiguration configuration);

			// a customer group's price group takes precedence over the POS configuration
			@Override
			default PriceGroup priceGroupOf(Receipt receipt) {
				// With no customer group, or a group without a price group, the POS configuration
				// decides; that fallback is evaluated only then.
				return receipt.customerGroup()
						.flatMap(CustomerGroup::priceGroup)
						.orElseGet(() -> priceGroupOf(receipt.pos().priceGroupConfiguration()));
			}
		}
		
		record Default() implements OfConfiguration {

			@Override
			public PriceGroup priceGroupOf(PriceGroupConfiguration configuration) {
				return configuration.priceGroup();
			}
		}

		record Second() implements OfConfiguration {

			@Override
			public PriceGroup priceGroupOf(PriceGroupConfiguration configuration) {
				// A Single configuration has no second group, so SECOND falls back to its only
				// price group.
				return configuration instanceof PriceGroupConfiguration.Dual dual
						? dual.priceGroup2()
						: configuration.priceGroup();
			}
		}

		record Custom(PriceGroup priceGroup) implements PriceGroupSelection {

			public Custom {
				requireNonNull(priceGroup);
			}

			@Override
			public PriceGroup priceGroupOf(Receipt receipt) {
				// Ignores the receipt, so customer group precedence does not apply.
				return priceGroup;
			}
		}
	}

	/**
	 * economicZone and currency are stored as given; the list and set fields are replaced by
	 * immutable copies, and List.copyOf and Set.copyOf throw on a null collection or null element.
	 */
	public Receipt {
		requireNonNull(identifier);
		requireNonNull(pos);
		requireNonNull(organizationalUnit);
		requireNonNull(priceGroupSelection);
		requireNonNull(customerGroup);
		requireNonNull(customer);
		requireNonNull(discounting);
		coupons = List.copyOf(coupons);
		requireNonNull(promotionCard);
		accountTransactions = List.copyOf(accountTransactions);
		saleBundles = List.copyOf(saleBundles);
		voucherTransactions = List.copyOf(voucherTransactions);
		payments = List.copyOf(payments);
		infoTexts = List.copyOf(infoTexts);
		additionalInfos = List.copyOf(additionalInfos);
		verificationResults = List.copyOf(verificationResults);
		deactivatedPromotions = Set.copyOf(deactivatedPromotions);
	}

	public QueryProcess startAdditionalInfoQueryProcessFor(
			OffsetDateTime time,
			List<@NonNull AdditionalReceiptInfoType> additionalReceiptInfoTypes
	) {
		// Identity leaves the receipt result unchanged before the query starts.
		return startAdditionalInfoQueryProcessFor(time, additionalReceiptInfoTypes, UnaryOperator.identity());
	}

	public QueryProcess startAdditionalInfoQueryProcessFor(
			OffsetDateTime time,
			List<@NonNull AdditionalReceiptInfoType> additionalReceiptInfoTypes,
			Decimal total,
			Decimal productQuantity
	) {
		// Replaces the sum on the result through QueryProcess.overrideSum with the given total and
		// product quantity before the query starts.
		return startAdditionalInfoQueryProcessFor(
				time,
				additionalReceiptInfoTypes,
				overrideSum(total, productQuantity)
		);
	}

	public QueryProcess startAdditionalInfoQueryProcessFor(
			OffsetDateTime time,
			List<@NonNull AdditionalReceiptInfoType> additionalReceiptInfoTypes,
			UnaryOperator<@NonNull ReceiptResult> calculateTotal
	) {
		// The result comes from receiptResultOf(this) and passes only through calculateTotal, not
		// through calculate's chain.
		return QueryProcess.startFor(
				calculateTotal.apply(receiptResultOf(this)),
				time,
				additionalReceiptInfoTypes
		);
	}

	public VerificationProcess startVerificationProcess() {
		// Starts with no additional product items.
		return startVerificationProcess(List.of());
	}

	public VerificationProcess startVerificationProcess(List<VerificationProcess.@NonNull ProductItem> additionalProductItems) {
		// Like the query process, starts from receiptResultOf(this) rather than a calculated
		// result, handing additionalProductItems to VerificationProcess.startFor as given.
		return VerificationProcess.startFor(receiptResultOf(this), additionalProductItems);
	}

	public Receipt withPriceGroupSelection(PriceGroupSelection newPriceGroupSelection) {
		// Copies every other component unchanged; the new selection still goes through the
		// canonical constructor's null check.
		return new Receipt(
				identifier,
				pos,
				organizationalUnit,
				economicZone,
				newPriceGroupSelection,
				currency,
				customerGroup,
				customer,
				accountTransactions,
				saleBundles,
				voucherTransactions,
				payments,
				discounting,
				coupons,
				promotionCard,
				infoTexts,
				additionalInfos,
				verificationResults,
				deactivatedPromotions
		);
	}

	public ReceiptResult calculate(
			OffsetDateTime time,
			Localization localization,
			MasterData masterData
	) {
		// Order matters: each step receives the previous step's ReceiptResult, so totals follow
		// discounts and promotions, info texts follow totals, and validate runs last on the fully
		// processed result.
		return autoAddSubProducts()
				.andThen(localize(localization))
				.andThen(define(time, masterData.specialPriceConfigurations()))
				.andThen(calculateDiscountsAndPromotions(time, localization, masterData))
				.andThen(calculateTotals())
				.andThen(calculateInfoTexts())
				.andThen(calculateDualPricing(time, localization, masterData))
				.andThen(validate())
				.apply(receiptResultOf(this));
	}
}
