/*
 * Holds the computed outcome of a receipt calculation: the input Receipt, the resolved
 * organizational unit, currency and customer group, per-item results, promotion and verification
 * results, the totals, and any amount validation failures. Accessors such as pos, customer,
 * coupons and identifier delegate to the base receipt. Sale-level views like sales, tags and
 * product quantity are derived by flattening saleBundles. The record also serves as the context
 * from which query and verification processes are started and from which ReceiptMutation
 * recomputes the total.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference;
import net.selsania.korona.pos.calculations.core.masterdata.HierarchyPath;
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference;
import net.selsania.korona.pos.calculations.core.masterdata.TagReference;
import net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation;
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalReceiptInfo;
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalReceiptInfoType;
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.QueryProcess;
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting;
import net.selsania.korona.pos.calculations.core.receipt.product.Product;
import net.selsania.korona.pos.calculations.core.receipt.promotion.Coupon;
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion;
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionApplication;
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionCard;
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionsResult;
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationProcess;
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationResult;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record ReceiptResult(
        Receipt base,
        OrganizationalUnit organizationalUnit,
        EconomicZoneReference economicZone,
        Currency currency,
        CustomerGroup customerGroup,
        List<@NonNull AccountTransactionResult> accountTransactions,
        List<@NonNull SaleBundleResult> saleBundles,
        List<@NonNull VoucherTransactionResult> voucherTransactions,
        List<@NonNull PaymentResult> payments,
        PromotionsResult promotionsResult,
        List<@NonNull InfoText> infoTexts,
        List<@NonNull AdditionalReceiptInfo> additionalInfos,
        List<@NonNull VerificationResult> verificationResults,
        ReceiptSum total,
        Maybe<@NonNull ReceiptSum> secondaryTotal,
        Set<@NonNull AmountValidationFailure> validationFailures) implements Identified {

    /**
     * Required components are null-checked, and every list and set is copied into an unmodifiable
     * collection, so callers cannot change the result afterwards; the copies also reject null
     * elements.
     */
    public ReceiptResult {
        Objects.requireNonNull(base);
        Objects.requireNonNull(organizationalUnit);
        Objects.requireNonNull(currency);
        Objects.requireNonNull(customerGroup);
        accountTransactions = List.copyOf(accountTransactions);
        saleBundles = List.copyOf(saleBundles);
        voucherTransactions = List.copyOf(voucherTransactions);
        payments = List.copyOf(payments);
        Objects.requireNonNull(promotionsResult);
        infoTexts = List.copyOf(infoTexts);
        additionalInfos = List.copyOf(additionalInfos);
        verificationResults = List.copyOf(verificationResults);
        Objects.requireNonNull(total);
        Objects.requireNonNull(secondaryTotal);
        validationFailures = Set.copyOf(validationFailures);
    }

    /**
     * Gathers defined info texts from the POS, each sold product, each payment method and each
     * applied promotion that is a Promotion, in that order. These are deduplicated by reference,
     * with the first occurrence kept, and sorted by reference. The receipt's own info texts are
     * then appended unchanged and without deduplication. For example, if the POS and a product
     * both define reference R1 and a payment defines R0, the result starts R0, R1, followed by the
     * base texts.
     */
    public List<@NonNull InfoText> collectInfoTexts() {
        return Stream.<InfoText>concat(
                Stream.of(
                        Stream.of(pos().receiptInfoTexts()),
                        sales().map(SaleResult::product).map(Product::receiptInfoTexts),
                        payments().stream().map(PaymentResult::paymentMethod).map(PaymentMethod::receiptInfoTexts),
                        promotionsResult().appliedPromotions().stream()
                                .map(PromotionApplication::promotion)
                                .filter(Promotion.class::isInstance)
                                .map(Promotion.class::cast)
                                .map(Promotion::receiptInfoTexts)
                ).flatMap(Function.identity()).flatMap(Collection::stream).collect(Collectors.toMap(InfoText.Defined::reference, Function.identity(), (a, b) -> a)).values().stream().sorted(Comparator.comparing(InfoText.Defined::reference)).map(Function.identity()),
                base.infoTexts().stream().map(Function.identity())
        ).toList();
    }

    public List<@NonNull Coupon> coupons() {
        return base.coupons();
    }

    public Maybe<@NonNull Customer> customer() {
        return base.customer();
    }

    public Discounting.Discountable discounting() {
        return base.discounting();
    }

    @Override
    public Object identifier() {
        return base.identifier();
    }

    public HierarchyPath<@NonNull OrganizationalUnitReference> organizationalUnitPath() {
        return organizationalUnit.path();
    }

    public Pos pos() {
        return base.pos();
    }

    /**
     * The price group is read from the stored total rather than from the base receipt, so it
     * reflects whatever group the calculation settled on.
     */
    public PriceGroup priceGroup() {
        return total.priceGroup();
    }

    public Maybe<@NonNull PromotionCard> promotionCard() {
        return base.promotionCard();
    }

    /**
     * Flattens bundles in list order, with each bundle's main sale before its additional sales, as
     * SaleBundleResult.sales orders them.
     */
    public Stream<@NonNull SaleResult> sales() {
        return saleBundles.stream()
                .map(SaleBundleResult::sales)
                .flatMap(Collection::stream);
    }

    public QueryProcess startAdditionalInfoQueryProcessFor(
            OffsetDateTime time,
            List<@NonNull AdditionalReceiptInfoType> additionalReceiptInfoTypes
    ) {
        return QueryProcess.startFor(this, time, additionalReceiptInfoTypes);
    }

    public VerificationProcess startVerificationProcess() {
        return startVerificationProcess(List.of());
    }

    public VerificationProcess startVerificationProcess(
            List<VerificationProcess.@NonNull ProductItem> additionalProductItems
    ) {
        return VerificationProcess.startFor(this, additionalProductItems);
    }

    /**
     * Recomputes a sum from the current contents through ReceiptMutation instead of returning the
     * stored total, so the two can be compared or the stored one replaced.
     */
    public ReceiptSum sumTotal() {
        return new ReceiptMutation.SumTotal().apply(this);
    }

    /**
     * Only product master-data tags are collected here, not manual tags; duplicates across sales
     * collapse, and the set has no defined order.
     */
    public Set<@NonNull TagReference> tags() {
        return sales().map(SaleResult::product)
                .map(Product::tags)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    /**
     * The receipt counts as valid exactly when the constructor received an empty failure set.
     */
    public boolean isValid() {
        return validationFailures.isEmpty();
    }

    /**
     * Uses the quantity already stored in the sales total and recomputes from the individual sales
     * only when it is zero. For example, a zero total with sales of quantities 2 and 3 yields 5. A
     * genuinely zero total is also recomputed this way.
     */
    Decimal totalProductQuantity() {
        final Decimal maybeCalculated = this.total.sales().quantity();
        return maybeCalculated.signum() != 0 ? maybeCalculated : sumProductQuantity();
    }

    /**
     * Sums each sale's productQuantity, starting from zero, so a receipt without sales yields
     * zero.
     */
    private Decimal sumProductQuantity() {
        return sales()
                .map(SaleResult::productQuantity)
                .reduce(Decimal.ZERO, Decimal::add);
    }
}
