/*
 * Builds the receipt calculation pipeline as composable UnaryOperator steps over ReceiptResult:
 * price definition, discount division, price rules and promotions, taxes, totals, dual pricing and
 * validation. Every step rebuilds the receipt through mutate, which copies all fields of the input
 * into a Deconstruction, lets the step overwrite some of them and then creates a new
 * ReceiptResult. Sales are flattened into SaleEntry values tagged with their bundle so they can be
 * processed together with voucher transactions, and toSaleBundles later regroups them into
 * bundles. Steps read each other's output, so define must run before the discount steps, and
 * calculateTotals fixes the order of its own sub-steps.
 */
package net.selsania.korona.pos.calculations.core.receipt._internal;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference;
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;
import net.selsania.korona.pos.calculations.core.receipt.AccountTransactionResult;
import net.selsania.korona.pos.calculations.core.receipt.AmountValidationFailure;
import net.selsania.korona.pos.calculations.core.receipt.Currency;
import net.selsania.korona.pos.calculations.core.receipt.Customer;
import net.selsania.korona.pos.calculations.core.receipt.CustomerGroup;
import net.selsania.korona.pos.calculations.core.receipt.InfoText;
import net.selsania.korona.pos.calculations.core.receipt.ItemTotal;
import net.selsania.korona.pos.calculations.core.receipt.Localization;
import net.selsania.korona.pos.calculations.core.receipt.MasterData;
import net.selsania.korona.pos.calculations.core.receipt.OrganizationalUnit;
import net.selsania.korona.pos.calculations.core.receipt.Payment;
import net.selsania.korona.pos.calculations.core.receipt.PaymentMethod;
import net.selsania.korona.pos.calculations.core.receipt.PaymentResult;
import net.selsania.korona.pos.calculations.core.receipt.Pos;
import net.selsania.korona.pos.calculations.core.receipt.PriceGroup;
import net.selsania.korona.pos.calculations.core.receipt.PriceGroupConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.Receipt;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptSum;
import net.selsania.korona.pos.calculations.core.receipt.SaleBundleResult;
import net.selsania.korona.pos.calculations.core.receipt.SaleResult;
import net.selsania.korona.pos.calculations.core.receipt.VoucherTransactionResult;
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalReceiptInfo;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountLevelConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountableValueType;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountingConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.promotion.LayeredDiscountModification;
import net.selsania.korona.pos.calculations.core.receipt.promotion.PriceRule;
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion;
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionCard;
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionsResult;
import net.selsania.korona.pos.calculations.core.receipt.specialprice.SpecialPriceConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationResult;
import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.MoneyRounding;
import net.selsania.korona.pos.utils.money.RoundingResult;
import net.selsania.korona.pos.utils.money.WeightedDivision;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;
import net.selsania.korona.pos.utils.money.tax.TaxationDivision;

import org.jspecify.annotations.NonNull;

public final class ReceiptMutation {

    /**
     * Strong price rules like "mix and match"
     */
    public static LayeredDiscountModification applyPriceRules(
            Collection<@NonNull PriceRule> priceRules,
            OffsetDateTime time,
            DiscountLevelConfiguration discountLevelConfiguration
    ) {
        // Delegates to PriceRule; calculateDiscountsAndPromotions chains the returned modification
        // after divideDiscounts, so price rules see receipts whose item and receipt discounts are
        // already divided.
        return PriceRule.modification(priceRules, time, discountLevelConfiguration);
    }

    /**
     * Optional but more or less equal lowest price promotions
     */
    public static LayeredDiscountModification applyPromotions(
            Collection<@NonNull Promotion> promotions,
            OffsetDateTime time,
            DiscountingConfiguration discountingConfiguration,
            PromotionCard.Configuration systemPromotionCardConfiguration,
            Localization localization
    ) {
        // Delegates to Promotion; calculateDiscountsAndPromotions chains it last, after the price
        // rules.
        return Promotion.modification(promotions, time, discountingConfiguration, systemPromotionCardConfiguration, localization);
    }

    /**
     * Add soft sub products to sale bundles
     * with quantities not yet defined at all
     *
     * @see SaleBundleMutation#autoAddSubProducts(Pos)
     */
    public static UnaryOperator<@NonNull ReceiptResult> autoAddSubProducts() {
        // The bundle mapping is built anew on each application because it needs the pos of the
        // receipt being processed.
        return original -> mapSaleBundles(saleBundles -> saleBundles.stream()
                .map(SaleBundleMutation.autoAddSubProducts(original.pos()))
                .toList()
        ).apply(original);
    }

    /**
     * Calculate discounts of sale bundles and voucher transactions up to the given level
     */
    public static UnaryOperator<@NonNull ReceiptResult> calculateDiscounts(int maxLevel) {
        return original -> {
            // Rounding comes from the receipt's own currency; it is read once and shared by every
            // bundle and voucher transaction.
            var moneyRounding = original.currency().moneyRounding();

            // Only bundles and voucher transactions are replaced, and the receipt total is not
            // updated here.
            return mutate(d -> {
                d.saleBundles = original.saleBundles().stream()
                        .map(SaleBundleMutation.calculateDiscounts(maxLevel, moneyRounding))
                        .toList();
                d.voucherTransactions = original.voucherTransactions().stream()
                        .map(VoucherTransactionMutation.calculateDiscount(maxLevel, moneyRounding))
                        .toList();
            }).apply(original);
        };
    }

    /**
     * A basket based price rules and promotions engine
     */
    public static UnaryOperator<@NonNull ReceiptResult> calculateDiscountsAndPromotions(
            OffsetDateTime time,
            Localization localization,
            MasterData masterData
    ) {
        // divideDiscounts reads its discount levels from this initial receipt; price rules and
        // then promotions are chained after it in that fixed order.
        return initial -> divideDiscounts(initial, masterData.discountingConfiguration())
                .andThen(applyPriceRules(masterData.priceRules(), time, masterData.discountingConfiguration().systemDiscountLevelConfiguration()))
                .andThen(applyPromotions(masterData.promotions(), time, masterData.discountingConfiguration(), masterData.systemPromotionCardConfiguration(), localization))
                .apply(initial);
    }

    /**
     * Stores in secondaryTotal what the receipt would total under the other price group of a dual
     * price group configuration; a receipt without a dual configuration is returned unchanged.
     */
    public static UnaryOperator<@NonNull ReceiptResult> calculateDualPricing(
            OffsetDateTime time,
            Localization localization,
            MasterData masterData
    ) {
        return original -> {
            PriceGroupConfiguration priceGroupCfg = original.organizationalUnit().priceGroupConfiguration();
            if (priceGroupCfg instanceof PriceGroupConfiguration.Dual dualPriceGroupCfg) {
                // Example: if the active price group matches priceGroup2 by reference, the
                // secondary group is priceGroup; in every other case, including an active group
                // that matches neither, it is priceGroup2.
                boolean priceGroup2Active = original.priceGroup().reference().equals(dualPriceGroupCfg.priceGroup2().reference());
                PriceGroup secondaryPriceGroup = priceGroup2Active ? dualPriceGroupCfg.priceGroup() : dualPriceGroupCfg.priceGroup2();
                // The secondary receipt is rebuilt from the base with a custom price group
                // selection, so receiptResultOf derives defaults such as the currency from that
                // group. It is then priced and discounted with the same time, localization and
                // master data, and only its sum is kept.
                var newSecondaryTotal = define(time, masterData.specialPriceConfigurations())
                        .andThen(calculateDiscountsAndPromotions(time, localization, masterData))
                        .apply(receiptResultOf(original.base().withPriceGroupSelection(new Receipt.PriceGroupSelection.Custom(secondaryPriceGroup))))
                        .sumTotal();
                // The primary receipt keeps its own items and totals; only secondaryTotal changes.
                return mutate(d -> d.secondaryTotal = Maybe.of(newSecondaryTotal)).apply(original);
            } else {
                return original;
            }
        };
    }

    public static UnaryOperator<@NonNull ReceiptResult> calculateInfoTexts() {
        // Replaces the info texts with those collected from the current receipt instead of
        // appending, so running this step again does not duplicate them.
        return original -> mutate(d -> d.infoTexts = original.collectInfoTexts()).apply(original);
    }

    public static UnaryOperator<@NonNull ReceiptResult> calculateTotals() {
        // Order matters: bundle totals are built after the sales carry taxed prices, the balance
        // error portioning reads those bundle totals through SumTotal, and the receipt total comes
        // last so it sees the adjusted payments. The trailing ::apply turns the composed Function
        // back into a UnaryOperator.
        return calculateTaxes()
                .andThen(calculateSaleBundleTotals())
                .andThen(portionBalanceError())
                .andThen(calculateTotal())::apply;
    }

    /**
     * Define prices
     *
     * @param time used to match special price configurations and to convert payments
     * @param specialPriceConfigurations may be empty
     */
    public static UnaryOperator<@NonNull ReceiptResult> define(
            OffsetDateTime time,
            Collection<@NonNull SpecialPriceConfiguration> specialPriceConfigurations
    ) {
        return original -> {
            var organizationalUnitPath = original.organizationalUnitPath();
            // Only references of configurations that match both the time and the organizational
            // unit path are kept; defineBasePrices receives this set's contains method as its
            // acceptance test.
            var acceptedSpecialPriceConfigurations = specialPriceConfigurations.stream()
                    .filter(config -> config.matches(time, organizationalUnitPath))
                    .map(SpecialPriceConfiguration::reference)
                    .collect(Collectors.toSet());

            // Quantities are summed only when at least one configuration applies, because
            // otherwise nothing looks them up. Sales with a manual base price and returns are left
            // out. For example, sales of one product with quantities 2 and 3 plus a return of that
            // product give 5.
            var quantities = acceptedSpecialPriceConfigurations.isEmpty()
                    ? Map.<@NonNull ProductReference, @NonNull Decimal>of()
                    : sumQuantitiesPerProduct(Predicate.not(SaleResult::hasManualBasePrice).and(Predicate.not(SaleResult::isReturn))).apply(original);

            Currency currency = original.currency();
            MoneyRounding moneyRounding = currency.moneyRounding();

            return mutate(d -> {
                // For each bundle, base prices are defined first and the taxation rules for the
                // receipt's economic zone are selected afterwards; a product missing from the
                // quantity map counts as zero.
                d.saleBundles = original.saleBundles().stream()
                        .map(SaleBundleMutation.defineBasePrices(original, acceptedSpecialPriceConfigurations::contains, product -> quantities.getOrDefault(product, Decimal.ZERO), moneyRounding)
                                .andThen(SaleBundleMutation.selectTaxationRules(original.economicZone())))
                        .toList();

                // Voucher transactions follow the same order: price first, then the taxation rule
                // for the economic zone.
                d.voucherTransactions = original.voucherTransactions().stream()
                        .map(VoucherTransactionMutation.definePrice(moneyRounding)
                                .andThen(VoucherTransactionMutation.selectTaxationRule(original.economicZone())))
                        .toList();

                d.payments = original.payments().stream()
                        .map(PaymentMutation.convertIfUnconverted(currency, time))
                        .toList();
            }).apply(original);
        };
    }

    /**
     * Spreads one discount operation over all sales and voucher transactions at once. Both kinds
     * are wrapped as DiscountingDivisionItem so that a single DiscountingDivision handles them. It
     * receives accessors for the discountable value, the discountable flag and the taxation rule,
     * plus the two ways to apply an operation. byTotal, ofValue, exclusive and the rounding are
     * passed through unchanged.
     */
    public static UnaryOperator<@NonNull ReceiptResult> divideDiscount(
            DiscountExpression.Operation<? extends @NonNull DiscountOrigin> discountingOperation,
            DiscountingConfiguration.DiscountableTotal byTotal,
            DiscountableValueType ofValue,
            boolean exclusive,
            MoneyRounding moneyRounding
    ) {
        return original -> {
            // Sales come first and voucher transactions second in this stream.
            var items = Stream.of(
                    saleEntriesOf(original).map(DiscountingDivisionItem::new),
                    original.voucherTransactions().stream().map(DiscountingDivisionItem::new)
            ).flatMap(Function.identity())
                    .collect(new DiscountingDivision<>(
                            item -> item::calculateDiscountableValue,
                            DiscountingDivisionItem::discountable,
                            DiscountingDivisionItem::taxationRule,
                            item -> item::appendedDiscountOperation,
                            item -> item::replacedDiscountOperation
                    )
                            .divideAndApplyDiscounts(discountingOperation, byTotal, ofValue, exclusive, moneyRounding));

            return mutate(d -> {
                // The results are split back by the type of the wrapped item, and sale entries are
                // regrouped into their bundles by toSaleBundles.
                d.saleBundles = items.stream().map(DiscountingDivisionItem::item)
                        .filter(SaleEntry.class::isInstance).map(SaleEntry.class::cast)
                        .collect(toSaleBundles());
                d.voucherTransactions = items.stream().map(DiscountingDivisionItem::item)
                        .filter(VoucherTransactionResult.class::isInstance).map(VoucherTransactionResult.class::cast)
                        .toList();
            }).apply(original);
        };
    }

    /**
     * Divides the item discounts and the manual receipt discounts level by level
     */
    public static LayeredDiscountModification divideDiscounts(
            ReceiptResult initialReceipt,
            DiscountingConfiguration discountingConfiguration
    ) {
        // The levels handled are the union of the receipt's discount levels and those of every
        // bundle and voucher transaction in the initial receipt. They are collected into a set, so
        // a level used in several places appears only once.
        return new LayeredDiscountModification(
                Stream.of(
                        initialReceipt.discounting().levels(),
                        initialReceipt.saleBundles().stream().flatMapToInt(SaleBundleMutation::discountLevelsOf),
                        initialReceipt.voucherTransactions().stream().flatMapToInt(VoucherTransactionMutation::discountLevelsOf)
                ).flatMapToInt(it -> it).boxed().collect(Collectors.toSet()),
                discountLevel -> original -> {
                    MoneyRounding moneyRounding = original.currency().moneyRounding();

                    ReceiptResult result = mapSaleBundles(ListMutation.mapEach(SaleBundleMutation.divideDiscounts(discountingConfiguration, moneyRounding, discountLevel)))
                            .andThen(mapVoucherTransactions(ListMutation.mapEach(VoucherTransactionMutation.divideDiscounts(discountingConfiguration, moneyRounding, discountLevel))))
                            .apply(original);

                    // The operations come from original, the receipt handed to this level, while
                    // the items they are divided over come from result. exclusive is always false
                    // here, and the value type comes from the operation's origin.
                    for (var operation : original.discounting().operationsAt(discountLevel)) {
                        result = divideDiscount(
                                operation,
                                discountingConfiguration.discountableTotal(),
                                operation.origin().ofValue(),
                                false,
                                moneyRounding
                        ).apply(result);
                    }

                    return  result;
                }
        );
    }

    public static UnaryOperator<@NonNull ReceiptResult> localize(Localization localization) {
        // With no localization the identity operator is returned, so the bundles are not rebuilt
        // at all.
        return localization.isNone()
                ? UnaryOperator.identity()
                : mapSaleBundles(ListMutation.mapEach(SaleBundleMutation.localize(localization)));
    }

    public static UnaryOperator<@NonNull List<@NonNull SaleBundleResult>> mapEachSale(UnaryOperator<@NonNull SaleResult> modification) {
        // Returns an operation on the bundle list rather than on the receipt; wrap it with
        // mapSaleBundles to apply it to a receipt.
        return saleBundles -> saleBundles.stream()
                .map(SaleBundleMutation.mapSales(ListMutation.mapEach(modification)))
                .toList();
    }

    public static UnaryOperator<@NonNull ReceiptResult> mapPromotionsResult(UnaryOperator<@NonNull PromotionsResult> mapping) {
        return original -> mutate(d ->
                d.promotionsResult = mapping.apply(original.promotionsResult())
        ).apply(original);
    }

    public static UnaryOperator<@NonNull ReceiptResult> mapSaleAt(int saleBundleIndex, int saleIndex, UnaryOperator<@NonNull SaleResult> modifier) {
        // The indexes are positions in the receipt's bundle list and in that bundle's sale list,
        // the same pair that indexedSalesOf produces.
        return ReceiptMutation.mapSaleBundleAt(saleBundleIndex, SaleBundleMutation.mapSaleAt(saleIndex, modifier));
    }

    public static UnaryOperator<@NonNull ReceiptResult> mapSaleBundleAt(int saleBundleIndex, UnaryOperator<@NonNull SaleBundleResult> modifier) {
        return mapSaleBundles(ListMutation.mapAt(saleBundleIndex, modifier));
    }

    public static UnaryOperator<@NonNull ReceiptResult> mapSaleBundles(UnaryOperator<@NonNull List<@NonNull SaleBundleResult>> mapping) {
        // Base of the other bundle mappings: the mapping receives the current list and its result
        // replaces that list as a whole.
        return original -> mutate(d -> d.saleBundles = mapping.apply(original.saleBundles())).apply(original);
    }

    /**
     * Define receipt result with default configuration
     */
    public static ReceiptResult receiptResultOf(Receipt base) {
        Pos pos = base.pos();
        // The price group is resolved from the base's selection and then supplies the default
        // currency and the zero total.
        PriceGroup priceGroup = base.priceGroupSelection().priceGroupOf(base);

        // Fallback order: organizational unit and economic zone come from the base, else from the
        // pos. The currency comes from the base, else from the price group. The customer group
        // comes from the base, else from the customer's group, else the pos default. Info texts
        // start empty, the total starts at zero for the price group, and there is no secondary
        // total and no validation failure, so calculation steps must run before these fields mean
        // anything.
        return new ReceiptResult(
                base,
                base.organizationalUnit().orElse(pos.organizationalUnit()),
                base.economicZone().orElseGet(() -> base.pos().economicZone()),
                base.currency().orElseGet(priceGroup::currency),
                base.customerGroup().orElseGet(() -> base.customer().flatMap(Customer::group).orElse(pos.defaultCustomerGroup())),
                base.accountTransactions().stream().map(AccountTransactionResult::new).toList(),
                base.saleBundles().stream().map(saleBundle -> new SaleBundleResult(saleBundle, pos)).toList(),
                base.voucherTransactions().stream().map(VoucherTransactionMutation::voucherTransactionResultOf).toList(),
                base.payments().stream().map(PaymentResult::new).toList(),
                new PromotionsResult(base.coupons()),
                List.of(),
                base.additionalInfos(),
                base.verificationResults(),
                ReceiptSum.zeroOf(priceGroup),
                Maybe.empty(),
                Set.of()
        );
    }

    public static UnaryOperator<@NonNull ReceiptResult> validate() {
        return original -> {
            // All failures found are collected here and replace any earlier set, so validating
            // again does not accumulate them.
            var failures = new HashSet<AmountValidationFailure>();
            // Every amount is checked with the currency's validateAmount.
            var check = Validation.of(original.currency()::validateAmount);

            if (!original.total().validate(check)) {
                failures.add(new AmountValidationFailure.OfReceiptTotal());
            }

            original.accountTransactions().stream()
                    .filter(Predicate.not(accountTransaction -> check.test(accountTransaction.amount())))
                    .map(AmountValidationFailure.OfAccountTransactionAmount::new)
                    .forEach(failures::add);

            original.saleBundles().stream()
                    .filter(Predicate.not(saleBundle -> saleBundle.total().validate(check)))
                    .map(AmountValidationFailure.OfSaleBundleTotal::new)
                    .forEach(failures::add);

            original.sales()
                    .filter(Predicate.not(sale -> sale.validatePrice(check)))
                    .map(AmountValidationFailure.OfSalePrice::new)
                    .forEach(failures::add);

            original.voucherTransactions().stream()
                    .filter(Predicate.not(voucherTransaction -> voucherTransaction.total().validate(check)))
                    .map(AmountValidationFailure.OfVoucherTransactionTotal::new)
                    .forEach(failures::add);

            original.payments().stream()
                    .filter(Predicate.not(payment -> payment.validateAmount(check)))
                    .map(AmountValidationFailure.OfPaymentAmount::new)
                    .forEach(failures::add);

            // Payments are summed per payment method reference. Example: cash payments of 30 and
            // 50 sum to 80, and each cash payment whose method's sum limit does not contain 80
            // adds a limit failure for that method.
            var sumPerPaymentMethod = original.payments().stream()
                    .collect(Collectors.groupingBy(
                            payment -> payment.paymentMethod().reference(),
                            Collectors.reducing(RoundingResult.ZERO, PaymentResult::value, Arithmetic::add)
                    ));

            original.payments().stream()
                    .map(PaymentResult::paymentMethod)
                    .filter(Predicate.not(paymentMethod -> paymentMethod.sumLimit()
                            .contains(sumPerPaymentMethod.getOrDefault(paymentMethod.reference(), RoundingResult.ZERO).value())
                    ))
                    .map(PaymentMethod::reference)
                    .map(AmountValidationFailure.OfPaymentMethodSumLimit::new)
                    .forEach(failures::add);

            return mutate(d -> d.validationFailures = failures).apply(original);
        };
    }

    public static UnaryOperator<@NonNull ReceiptResult> withTotal(UnaryOperator<@NonNull ReceiptSum> modification) {
        // The modification receives the total currently held, so it can adjust that total instead
        // of building a new one.
        return original -> mutate(d -> d.total = modification.apply(d.total)).apply(original);
    }

    static Stream<ListMutation.@NonNull Indexed<ListMutation.@NonNull Indexed<@NonNull SaleResult>>> indexedSalesOf(ReceiptResult receipt) {
        // Each sale is paired with two indexes, its bundle's position on the outside and its
        // position within the bundle on the inside, matching the arguments of mapSaleAt.
        return ListMutation.indexedOf(receipt.saleBundles()).flatMap(indexedSaleBundle ->
                SaleBundleMutation.indexedSalesOf(indexedSaleBundle.value())
                        .map(indexedSale -> new ListMutation.Indexed<>(indexedSaleBundle.index(), indexedSale))
        );
    }

    private static UnaryOperator<@NonNull ReceiptResult> calculateSaleBundleTotals() {
        // Each bundle total is recalculated by SaleBundleMutation.calculateTotal; calculateTotals
        // runs this after calculateTaxes so the bundles already hold taxed sales.
        return original -> mutate(d -> d.saleBundles = original.saleBundles().stream()
                .map(SaleBundleMutation.calculateTotal())
                .toList()
        ).apply(original);
    }

    private static UnaryOperator<@NonNull ReceiptResult> calculateTaxes() {
        return original -> {
            // All sales and voucher transactions form one TaxationDivision, weighted by discounted
            // price and keyed by taxation rule. It is divided with the currency's money rounding,
            // and each portion's taxed price is written back to its item.
            var taxatedItems = Stream.of(
                            saleEntriesOf(original).map(TaxationItem::new),
                            original.voucherTransactions().stream().map(TaxationItem::new)
                    ).flatMap(Function.identity())
                    .collect(TaxationDivision.toTaxationDivision(TaxationItem::priceToRate, TaxationItem::taxationRule))
                    .divide(original.currency().moneyRounding())
                    .portions().stream()
                    .map(portion -> portion.item().withTaxedPrice(portion.value()))
                    .toList();

            return mutate(d -> {
                // Taxed sale entries are regrouped into bundles, and voucher transactions are
                // picked out by type.
                d.saleBundles = taxatedItems.stream()
                        .map(TaxationItem::item)
                        .filter(SaleEntry.class::isInstance).map(SaleEntry.class::cast)
                        .collect(toSaleBundles());
                d.voucherTransactions = taxatedItems.stream()
                        .map(TaxationItem::item)
                        .filter(VoucherTransactionResult.class::isInstance).map(VoucherTransactionResult.class::cast)
                        .toList();
            }).apply(original);
        };
    }

    private static UnaryOperator<@NonNull ReceiptResult> calculateTotal() {
        // The previous total is ignored and replaced by a fresh sum of the current receipt.
        return original -> withTotal(_ -> original.sumTotal()).apply(original);
    }

    private static UnaryOperator<@NonNull ReceiptResult> mapVoucherTransactions(UnaryOperator<@NonNull List<@NonNull VoucherTransactionResult>> mapping) {
        return original -> mutate(d -> d.voucherTransactions = mapping.apply(original.voucherTransactions())).apply(original);
    }

    private static UnaryOperator<@NonNull ReceiptResult> mutate(Consumer<Deconstruction> modification) {
        // A new Deconstruction is made on every application, so the returned operator keeps no
        // state between receipts.
        return original -> new Deconstruction(original).apply(modification);
    }

    /**
     * Spread the cash rounding error over the payments, weighted by their exact values, when the rounded balance is zero
     */
    private static UnaryOperator<@NonNull ReceiptResult> portionBalanceError() {
        return original -> mutate(d -> {
            // SumTotal reads the incoming receipt's bundle totals, so those totals must already be
            // current.
            var sumTotal = new SumTotal().apply(original);

            RoundingResult balance = sumTotal.balance();

            // The rounding error is portioned only when the balance rounds to zero; otherwise the
            // payments stay as they are. Example: payments with exact values 6 and 4 take about
            // 60% and 40% of the error, each portion rounded with the money rounding.
            if (balance.value().signum() == 0) {
                d.payments = original.payments().stream()
                        .collect(WeightedDivision.toWeightedDivision(payment -> payment.value().exactValue()))
                        .divided(balance.error(), original.currency().moneyRounding())
                        .portions().stream()
                        .map(portion -> PaymentMutation.withCashRoundingError(portion.value()).apply(portion.item()))
                        .toList();
            }
        }).apply(original);
    }

    private static Stream<@NonNull SaleEntry> saleEntriesOf(ReceiptResult receipt) {
        // One Indexed object is created per bundle and shared by all of its sales, and
        // toSaleBundles later uses it as the grouping key. A bundle without sales produces no
        // entry.
        var saleBundles = receipt.saleBundles();
        return IntStream.range(0, saleBundles.size())
                .mapToObj(index -> new ListMutation.Indexed<>(index, saleBundles.get(index)))
                .flatMap(index -> index.value().sales().stream().map(sale -> new SaleEntry(index, sale)));
    }

    private static Function<@NonNull ReceiptResult, @NonNull Decimal> sumPayments(
            Function<@NonNull PaymentResult, Payment.@NonNull Amount> paymentAmountMapping,
            Predicate<@NonNull Decimal> exactValueIncluded
    ) {
        // Sums the exact, unrounded values that pass the filter; with no payments, or none
        // passing, the result is zero.
        return receipt -> receipt.payments().stream()
                .map(paymentAmountMapping)
                .map(Payment.Amount::value)
                .map(RoundingResult::exactValue)
                .filter(exactValueIncluded)
                .reduce(Decimal.ZERO, Decimal::add);
    }

    private static Function<@NonNull ReceiptResult, @NonNull Map<@NonNull ProductReference, @NonNull Decimal>> sumQuantitiesPerProduct(Predicate<SaleResult> saleFilter) {
        // Quantities of several sales of one product are added together, and only products with at
        // least one passing sale get a key.
        return receipt -> receipt.sales()
                .filter(saleFilter)
                .collect(Collectors.toMap(sale -> sale.product().reference(), SaleResult::quantity, Decimal::add));
    }

    private static Collector<@NonNull SaleEntry, @NonNull ?, @NonNull List<@NonNull SaleBundleResult>> toSaleBundles() {
        // Regroups sale entries into bundles keyed by the bundle Indexed they carry. The
        // LinkedHashMap keeps bundles in the order of their first entry, and each list starts
        // sized to the bundle's original sale count. The bundle value is taken from the key and
        // only its sales are replaced, so all other bundle data comes from the state the entry was
        // made from.
        return Collector.<SaleEntry, LinkedHashMap<ListMutation.Indexed<SaleBundleResult>, List<SaleResult>>, List<SaleBundleResult>>of(
                LinkedHashMap::new,
                (list, entry) -> list.computeIfAbsent(entry.saleBundle, _ -> new ArrayList<>(entry.saleBundle.value().sales().size())).add(entry.sale),
                (first, second) -> {
                    // This combiner is used for parallel collection; the lists of a bundle present
                    // in both halves are joined with the first half first.
                    second.forEach((saleBundle, list) -> {
                        var existing = first.putIfAbsent(saleBundle, list);
                        if (existing != null) {
                            existing.addAll(list);
                        }
                    });
                    return first;
                },
                map -> map.entrySet().stream()
                        .map(entry -> SaleBundleMutation.withSales(entry.getValue()).apply(entry.getKey().value()))
                        .toList()
        );
    }

    private ReceiptMutation() {
        // Avoid instantiation
    }

    /**
     * Sums a receipt into a ReceiptSum. The four mappings choose which total or amount is read
     * from each account transaction, bundle, voucher transaction and payment; the no-argument
     * constructor reads their current totals and amounts.
     */
    public record SumTotal(
            Function<@NonNull AccountTransactionResult, @NonNull ItemTotal> accountTransactionTotalMapping,
            Function<@NonNull SaleBundleResult, @NonNull ItemTotal> saleBundlesTotalMapping,
            Function<@NonNull VoucherTransactionResult, @NonNull ItemTotal> voucherTransactionTotalMapping,
            Function<@NonNull PaymentResult, Payment.@NonNull Amount> paymentAmountMapping
    ) implements Function<@NonNull ReceiptResult, @NonNull ReceiptSum> {

        public SumTotal() {
            this(
                    AccountTransactionResult::total,
                    SaleBundleResult::total,
                    VoucherTransactionResult::total,
                    PaymentResult::amount
            );
        }

        @Override
        public ReceiptSum apply(ReceiptResult receipt) {
            MoneyRounding moneyRounding = receipt.currency().moneyRounding();

            // Each category is summed from ItemTotal.ZERO, so an empty list contributes zero.
            ItemTotal accountTransactionsTotal = receipt.accountTransactions().stream()
                    .map(accountTransactionTotalMapping)
                    .reduce(ItemTotal.ZERO, Arithmetic::add);

            ItemTotal salesTotal = receipt.saleBundles().stream()
                    .map(saleBundlesTotalMapping)
                    .reduce(ItemTotal.ZERO, Arithmetic::add);

            ItemTotal voucherTransactionsTotal = receipt.voucherTransactions().stream()
                    .map(voucherTransactionTotalMapping)
                    .reduce(ItemTotal.ZERO, Arithmetic::add);

            ItemTotal itemsTotal = accountTransactionsTotal
                    .add(salesTotal)
                    .add(voucherTransactionsTotal);

            // Payments are summed exactly and then money-rounded; the exact value kept in this
            // result is what the balance uses below.
            RoundingResult paymentsTotal = RoundingResult.round(ReceiptMutation.sumPayments(paymentAmountMapping, __ -> true).apply(receipt), moneyRounding);

            MoneyRounding cashRounding = receipt.currency().cashRounding();
            // Items gross and payments are each cash-rounded separately before subtracting. For
            // example, with a cash rounding to the nearest 0.05, items of 10.02 and payments of
            // 10.00 both round to 10.00, giving a balance value of zero.
            RoundingResult balance = RoundingResult.round(itemsTotal.price().gross(), cashRounding).subtract(RoundingResult.round(paymentsTotal.exactValue(), cashRounding));

            // Non-negative payments count as paid and negative ones as change. For example,
            // payments of 50 and -7.50 give 50 paid, -7.50 changed and a payments total of 42.50.
            Decimal paidAmount = moneyRounding.apply(ReceiptMutation.sumPayments(paymentAmountMapping, value -> value.signum() >= 0).apply(receipt));
            Decimal changedAmount = moneyRounding.apply(ReceiptMutation.sumPayments(paymentAmountMapping, value -> value.signum() < 0).apply(receipt));

            return new ReceiptSum(receipt.priceGroup(), accountTransactionsTotal, salesTotal, voucherTransactionsTotal,
                    itemsTotal, paymentsTotal, balance, paidAmount, changedAmount);
        }

        record ItemTotals(
                ItemTotal accountTransactions,
                ItemTotal sales,
                ItemTotal voucherTransactions
        ) {
            ItemTotals {
                Objects.requireNonNull(accountTransactions);
                Objects.requireNonNull(sales);
                Objects.requireNonNull(voucherTransactions);
            }
        }

    }

    /**
     * Mutable copy of every ReceiptResult component, used by mutate. The fields are
     * package-private so step lambdas can assign them directly. A component added to ReceiptResult
     * must be copied in the constructor and passed in apply, or every step would lose it.
     */
    static class Deconstruction {

        List<@NonNull AccountTransactionResult> accountTransactions;

        List<@NonNull AdditionalReceiptInfo> additionalInfos;

        Receipt base;

        Currency currency;

        CustomerGroup customerGroup;

        EconomicZoneReference economicZone;

        List<@NonNull InfoText> infoTexts;

        OrganizationalUnit organizationalUnit;

        List<@NonNull PaymentResult> payments;

        PromotionsResult promotionsResult;

        List<@NonNull SaleBundleResult> saleBundles;

        Maybe<@NonNull ReceiptSum> secondaryTotal;

        ReceiptSum total;

        Set<@NonNull AmountValidationFailure> validationFailures;

        List<@NonNull VerificationResult> verificationResults;

        List<@NonNull VoucherTransactionResult> voucherTransactions;

        /**
         * Fields hold the values returned by the original's accessors; steps change them by
         * assigning new values rather than altering the held lists.
         */
        private Deconstruction(ReceiptResult original) {
            this.base = original.base();
            this.organizationalUnit = original.organizationalUnit();
            this.economicZone = original.economicZone();
            this.currency = original.currency();
            this.customerGroup = original.customerGroup();
            this.accountTransactions = original.accountTransactions();
            this.saleBundles = original.saleBundles();
            this.voucherTransactions = original.voucherTransactions();
            this.payments = original.payments();
            this.promotionsResult = original.promotionsResult();
            this.infoTexts = original.infoTexts();
            this.additionalInfos = original.additionalInfos();
            this.verificationResults = original.verificationResults();
            this.total = original.total();
            this.secondaryTotal = original.secondaryTotal();
            this.validationFailures = original.validationFailures();
        }

        /**
         * Runs the step's changes and then builds the new receipt; the argument order must match
         * the ReceiptResult constructor.
         */
        private ReceiptResult apply(Consumer<Deconstruction> modification) {
            modification.accept(this);

            return new ReceiptResult(
                    base,
                    organizationalUnit,
                    economicZone,
                    currency,
                    customerGroup,
                    accountTransactions,
                    saleBundles,
                    voucherTransactions,
                    payments,
                    promotionsResult,
                    infoTexts,
                    additionalInfos,
                    verificationResults,
                    total,
                    secondaryTotal,
                    validationFailures
            );
        }

    }

    // Immutable object
    record SaleEntry(ListMutation.Indexed<@NonNull SaleBundleResult> saleBundle, SaleResult sale) {

        public SaleEntry {
            Objects.requireNonNull(saleBundle);
            Objects.requireNonNull(sale);
        }

        /**
         * Keeps the bundle key unchanged, so toSaleBundles puts the changed sale back into the
         * same bundle.
         */
        SaleEntry mapSale(UnaryOperator<@NonNull SaleResult> mapping) {
          return new SaleEntry(saleBundle, mapping.apply(sale));
        }

    }

}
