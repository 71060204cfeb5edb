/*
 * Wraps a VoucherTransaction as its calculated result, adding the computed price sum, taxation
 * rule and discount operations. The accessors for amount, discounting, identifier, sector, time
 * and definition delegate to the wrapped transaction. Because discountable() is fixed to false,
 * discount calculation passes the price through unchanged.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting;
import net.selsania.korona.pos.calculations.core.receipt.tax.TaxDefinition;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.DiscountedPrice;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;
import net.selsania.korona.pos.utils.money.tax.TaxExpression;

import org.jspecify.annotations.NonNull;

/**
 * The constructor null-checks base, price and taxationRule; discountingOperations is stored as
 * given.
 */
public record VoucherTransactionResult(VoucherTransaction base, PriceSum price, TaxExpression.Rule<@NonNull TaxDefinition> taxationRule, List<DiscountExpression.@NonNull Operation<@NonNull DiscountOrigin>> discountingOperations) implements ReceiptItemResult {

    public VoucherTransactionResult {
        Objects.requireNonNull(base);
        Objects.requireNonNull(price);
        Objects.requireNonNull(taxationRule);
    }

    public Decimal amount() {
        return base.amount();
    }

    /**
     * With discountable() false, this returns the stored price untouched, so maxLevel and
     * moneyRounding have no effect. Only the other branch would call calculateDiscount, and it
     * passes an empty list of extra operations.
     */
    public PriceSum calculateDiscountedPrice(final int maxLevel, final UnaryOperator<@NonNull Decimal> moneyRounding) {
        return discountable()
                ? price.calculateDiscount(List.of(), maxLevel, moneyRounding)
                : price;
    }

    /**
     * Takes the discounted part of calculateDiscountedPrice's result, which here is the discounted
     * view of the unchanged price sum.
     */
    public DiscountedPrice<@NonNull DiscountOrigin> calculateDiscountableValue(
            final int maxLevel,
            final UnaryOperator<@NonNull Decimal> moneyRounding
    ) {
        return calculateDiscountedPrice(maxLevel, moneyRounding).discounted();
    }

    /**
     * Voucher results are never discountable, and this answer also decides the branch in
     * calculateDiscountedPrice.
     */
    public boolean discountable() {
        return false;
    }

    public Discounting discounting() {
        return base.discounting();
    }

    @Override
    public Object identifier() {
        return base.identifier();
    }

    public Maybe<Sector> sector() {
        return base.sector();
    }

    /**
     * Pairs the full price sum with Decimal.ONE, independent of the transaction amount.
     */
    @Override
    public ItemTotal total() {
        return new ItemTotal(price, Decimal.ONE);
    }

    public OffsetDateTime transactionTime() {
        return base.transactionTime();
    }

    public VoucherDefinition voucherDefinition() {
        return base.voucherDefinition();
    }
}
