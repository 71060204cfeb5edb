/*
 * Adds discounted bonus items to a receipt, one batch for each fulfilled iteration of a
 * promotion's item selection. The static modification returns a receipt operator that walks the
 * given promotions in list order and counts each promotion's iterations against the items of the
 * incoming receipt. Each OfProduct bonus item becomes a priced and discounted SaleBundleResult
 * through toSaleBundle. The new bundles are appended to the receipt, and then the summed discount
 * and the promotion's application are recorded. Each promotion's output receipt is the input for
 * the next, but iteration counts always come from the items read before any bundle was added.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference;
import net.selsania.korona.pos.calculations.core.receipt.Currency;
import net.selsania.korona.pos.calculations.core.receipt.Identifier;
import net.selsania.korona.pos.calculations.core.receipt.InfoText;
import net.selsania.korona.pos.calculations.core.receipt.ItemTotal;
import net.selsania.korona.pos.calculations.core.receipt.Localization;
import net.selsania.korona.pos.calculations.core.receipt.Pos;
import net.selsania.korona.pos.calculations.core.receipt.PriceSum;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt.Sale;
import net.selsania.korona.pos.calculations.core.receipt.SaleBundle;
import net.selsania.korona.pos.calculations.core.receipt.SaleBundleResult;
import net.selsania.korona.pos.calculations.core.receipt._internal.ListMutation;
import net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation;
import net.selsania.korona.pos.calculations.core.receipt._internal.SaleBundleMutation;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountLevel;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountingConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.product.Product;
import net.selsania.korona.pos.calculations.core.receipt.product.ProductOrigin;
import net.selsania.korona.pos.calculations.core.receipt.promotion._internal.DiscountBenefitResult;
import net.selsania.korona.pos.calculations.core.receipt.promotion._internal.Item;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.MoneyRounding;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;

import org.jspecify.annotations.NonNull;

/**
 * Promotion that adds discounted bonus items to the sale once per fulfilled iteration of its item selection.
 */
public record BonusItemPromotion(
        PromotionReference reference,
        boolean deactivated,
        Validity validity,
        Set<InfoText.@NonNull Defined> receiptInfoTexts,
        Trigger trigger,
        BonusItemsBenefit benefit
) implements Promotion, Identifier {

    /**
     * Bonus items offered by a promotion.
     */
    public sealed interface BonusItem extends Serializable {
        /**
         * A bonus product with a per-iteration quantity and a discount given as an operation plus
         * operand; modification skips bonus items that are not of this type.
         */
        record OfProduct(
                Product product,

                /**
                 * Quantity of the bonus product per promotion iteration.
                 */
                Decimal quantity,
                DiscountOperationType operation,
                Decimal operand
        ) implements BonusItem {
            /**
             * Rejects null components so toSaleBundle can use all four without further checks.
             */
            public OfProduct {
                Objects.requireNonNull(product);
                Objects.requireNonNull(quantity);
                Objects.requireNonNull(operation);
                Objects.requireNonNull(operand);
            }

            /**
             * Builds one bundle for all iterations at once, so its quantity is the per-iteration
             * quantity times iterationCount; a quantity of 2 with 3 iterations books 6 units.
             * Currency, rounding, POS, tax zone and prices are all read from the receipt passed
             * in, and the result is not yet attached to any receipt.
             */
            SaleBundleResult toSaleBundle(
                    BonusItemPromotion promotion,
                    int iterationCount,
                    OffsetDateTime bookingTime,
                    DiscountingConfiguration discountingConfiguration,
                    Localization localization,
                    ReceiptResult receipt
            ) {

                final Currency currency = receipt.currency();

                // The same rounding is used for base prices, discount division and discount
                // calculation, so all amounts in the bundle are rounded alike.
                final MoneyRounding moneyRounding = currency.moneyRounding();
                final Pos pos = receipt.pos();

                // The sale is attributed to the promotion and booked at bookingTime, and the
                // bundle starts with an empty list and a fresh Discountable state before any
                // pricing step runs.
                final var base = new SaleBundle(
                        promotion,
                        quantity.multiply(Decimal.valueOf(iterationCount)),
                        Sale.of(new ProductOrigin.WithAutoSubproducts(product), promotion, bookingTime),
                        List.of(),
                        new Discounting.Discountable()
                );

                // The discount origin carries DiscountLevel.DEFAULT, the configured system
                // discount level and the iteration count, so the resulting discount stays linked
                // to this promotion and how often it applied.
                final DiscountExpression.Operation<DiscountOrigin.OfPromotion> expression =
                        operation.toExpression(
                                operand,
                                promotion.toDiscountOrigin(
                                        false,
                                        DiscountLevel.DEFAULT,
                                        discountingConfiguration.systemDiscountLevelConfiguration(),
                                        iterationCount
                                )
                        );

                // The steps run in the order chained: subproducts and localization first, then
                // base prices and tax rules, then dividing and calculating the discount, and last
                // the total, so the total reflects the discounts calculated just before it.
                return SaleBundleMutation.autoAddSubProducts(pos)
                        .andThen(SaleBundleMutation.localize(localization))
                        .andThen(SaleBundleMutation.defineBasePricesSimple(receipt, moneyRounding))
                        .andThen(SaleBundleMutation.selectTaxationRules(receipt.economicZone()))
                        .andThen(SaleBundleMutation.divideDiscount(expression, false, discountingConfiguration, moneyRounding))
                        .andThen(SaleBundleMutation.calculateDiscounts(Integer.MAX_VALUE, moneyRounding))
                        .andThen(SaleBundleMutation.calculateTotal())
                        .apply(new SaleBundleResult(base, pos));
            }
        }
    }

    /**
     * itemSelectionPart decides how many iterations the receipt fulfils, and bonusItems lists what
     * is added for each of those iterations.
     */
    public record BonusItemsBenefit(
            ItemSelectionSet itemSelectionPart,
            List<@NonNull BonusItem> bonusItems
    ) implements PromotionBenefit {
        /**
         * Selects all items and lists no bonus items, so applying it adds no bundles; if
         * iterations are found, the promotion is still marked with a zero discount amount.
         */
        public static final BonusItemsBenefit DEFAULT = new BonusItemsBenefit(ItemSelectionSet.ALL, List.of());

        public BonusItemsBenefit {
            Objects.requireNonNull(itemSelectionPart);
            // List.copyOf gives an unmodifiable copy and throws on a null list or any null
            // element.
            bonusItems = List.copyOf(bonusItems);
        }
    }

    public BonusItemPromotion {
        Objects.requireNonNull(reference);
        Objects.requireNonNull(validity);

        // Set.copyOf gives an unmodifiable copy, throws on a null set or null element and keeps
        // one of any equal texts.
        receiptInfoTexts = Set.copyOf(receiptInfoTexts);

        Objects.requireNonNull(trigger);
        Objects.requireNonNull(benefit);
    }

    /**
     * Returns the operator rather than applying it, so the caller decides when it runs; promotions
     * are processed strictly in list order.
     */
    static UnaryOperator<@NonNull ReceiptResult> modification(
            List<@NonNull BonusItemPromotion> promotions,
            DiscountingConfiguration discountingConfiguration,
            Localization localization,
            OffsetDateTime time
    ) {
        return receipt -> {
            // Computed once from the incoming receipt, so a later promotion never counts bonus
            // bundles added by an earlier one.
            final List<Item> receiptItems = Item.itemsOf(receipt).toList();


            ReceiptResult result = receipt;

            for (final var promotion : promotions) {
                final ItemSelectionSet itemSelectionPart = promotion.benefit().itemSelectionPart();
                final List<BonusItem> bonusItems = promotion.benefit().bonusItems();

                // The selection is evaluated with an empty second list against the receipt items
                // to get how often this promotion is fulfilled.
                final DiscountBenefitResult benefitResult =
                        DiscountBenefitResult.of(itemSelectionPart, List.of()).apply(receiptItems);

                final int iterationCount = benefitResult.iterationCount();

                // With zero iterations the receipt passes through unchanged and the promotion is
                // not marked as applied.
                if (iterationCount > 0) {
                    final List<SaleBundleResult> bonusSaleBundles = bonusItems.stream()
                            .flatMap(bonusItem -> bonusItem instanceof BonusItem.OfProduct bonusProduct
                                    ? Stream.of(bonusProduct.toSaleBundle(promotion, iterationCount, time, discountingConfiguration, localization, receipt))
                                    : Stream.empty()
                            )
                            .toList();

                    // Bundles are added first so that the later marking step works on a receipt
                    // that already contains them.
                    result = ReceiptMutation.mapSaleBundles(ListMutation.addAll(bonusSaleBundles)).apply(result);

                    // The discount amount is the sum of each bundle's total price discount;
                    // bundles with discounts 1.50 and 0.50 record 2.00, and an empty bundle list
                    // records Decimal.ZERO.
                    result = benefitResult.withDiscountAmount(
                                    bonusSaleBundles.stream()
                                            .map(SaleBundleResult::total)
                                            .map(ItemTotal::price)
                                            .map(PriceSum::discount)
                                            .reduce(Decimal::add)
                                            .orElse(Decimal.ZERO)
                            )
                            .markPromotionApplicationOf(promotion)
                            .apply(result);
                }
            }
            // The receipt after the last promotion, or the input itself when no promotion had any
            // iteration.
            return result;
        };
    }
}
