/*
 * Carries the aggregate amounts of a receipt: item totals per item kind, rounded payment and
 * balance results, and the paid and change amounts, all tied to one price group. All components
 * are required non-null. Instances are replaced rather than changed, either by building a zero sum
 * or by swapping in new sales totals.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Predicate;

import net.selsania.korona.pos.calculations.core.receipt._internal.Validation;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.RoundingResult;

import org.jspecify.annotations.NonNull;

public record ReceiptSum(
        PriceGroup priceGroup,
        ItemTotal accountTransactions,
        ItemTotal sales,
        ItemTotal voucherTransactions,
        ItemTotal items,
        RoundingResult payments,
        RoundingResult balance,
        Decimal paidAmount,
        Decimal changedAmount
) implements Serializable {

    public ReceiptSum {
        Objects.requireNonNull(priceGroup);
        Objects.requireNonNull(accountTransactions);
        Objects.requireNonNull(sales);
        Objects.requireNonNull(voucherTransactions);
        Objects.requireNonNull(items);
        Objects.requireNonNull(payments);
        Objects.requireNonNull(balance);
        Objects.requireNonNull(paidAmount);
        Objects.requireNonNull(changedAmount);
    }

    /**
     * Applies the check to every amount and stops at the first failure. ItemTotal components use
     * their own validate, while rounding results and plain decimals go through a Validation built
     * from the same predicate.
     */
    public boolean validate(Predicate<@NonNull Decimal> check) {
        final var validate = Validation.of(check);
        return this.accountTransactions().validate(check) &&
                this.sales().validate(check) &&
                this.voucherTransactions().validate(check) &&
                this.items().validate(check) &&
                validate.validate(payments()) &&
                validate.validate(balance()) &&
                validate.validate(balance()) &&
                validate.validate(paidAmount()) &&
                validate.validate(changedAmount());
    }

    /**
     * Returns a copy that differs only in the sales total. The items total and balances are not
     * recomputed here, so the caller must keep them consistent.
     */
    public ReceiptSum withSales(ItemTotal newSales) {
        return new ReceiptSum(priceGroup, accountTransactions, newSales, voucherTransactions, items, payments, balance, paidAmount, changedAmount);
    }

    /**
     * Starting point for a receipt with no items or payments: every total, rounding result and
     * amount is zero for the given price group.
     */
    public static ReceiptSum zeroOf(PriceGroup priceGroup) {
        return new ReceiptSum(priceGroup, ItemTotal.ZERO, ItemTotal.ZERO, ItemTotal.ZERO, ItemTotal.ZERO, RoundingResult.ZERO, RoundingResult.ZERO, Decimal.ZERO, Decimal.ZERO);
    }
}
