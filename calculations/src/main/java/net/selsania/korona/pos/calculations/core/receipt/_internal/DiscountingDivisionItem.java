/*
 * Wraps either a sale entry or a voucher transaction behind one type so that DiscountingDivision
 * can treat both alike. Each method checks which kind is wrapped and forwards to the sale or to
 * the voucher transaction. Any other object gets neutral answers: a zero discountable value, not
 * discountable, an empty taxation rule, and itself unchanged when an operation is applied.
 */
package net.selsania.korona.pos.calculations.core.receipt._internal;

import java.util.function.UnaryOperator;

import net.selsania.korona.pos.calculations.core.receipt.VoucherTransactionResult;
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOrigin;
import net.selsania.korona.pos.calculations.core.receipt.tax.TaxDefinition;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.DiscountedPrice;
import net.selsania.korona.pos.utils.money.discount.DiscountExpression;
import net.selsania.korona.pos.utils.money.tax.TaxExpression;

import org.jspecify.annotations.NonNull;

// Immutable object
record DiscountingDivisionItem(Object item) {


    /**
     * The cast to Object selects the canonical constructor; without it, this call would resolve to
     * this same constructor again.
     */
    DiscountingDivisionItem(ReceiptMutation.SaleEntry saleEntry) {
        this((Object) saleEntry);
    }

    DiscountingDivisionItem(VoucherTransactionResult voucherTransactionResult) {
        this((Object) voucherTransactionResult);
    }

    /**
     * Both kinds compute their discountable value up to maxLevel, rounding with moneyRounding.
     */
    DiscountedPrice<@NonNull DiscountOrigin> calculateDiscountableValue(int maxLevel, UnaryOperator<@NonNull Decimal> moneyRounding) {
        if (item instanceof ReceiptMutation.SaleEntry saleEntry) {
            return saleEntry.sale().calculateDiscountableValue(maxLevel, moneyRounding);
        } else if (item instanceof VoucherTransactionResult voucherTransaction) {
            return voucherTransaction.calculateDiscountableValue(maxLevel, moneyRounding);
        } else {
            return DiscountedPrice.zero();
        }
    }

    boolean discountable() {
        if (item instanceof ReceiptMutation.SaleEntry saleEntry) {
            return saleEntry.sale().discountable();
        } else if (item instanceof VoucherTransactionResult voucherTransaction) {
            return voucherTransaction.discountable();
        } else {
            return false;
        }
    }

    TaxExpression.Rule<@NonNull TaxDefinition> taxationRule() {
        if (item instanceof ReceiptMutation.SaleEntry saleEntry) {
            return saleEntry.sale().taxationRule();
        } else if (item instanceof VoucherTransactionResult voucherTransaction) {
            return voucherTransaction.taxationRule();
        } else {
            return new TaxExpression.Rule<>();
        }
    }

    /**
     * Returns a new wrapper instead of changing this one; for a sale, the bundle key is kept so
     * the sale regroups into its own bundle.
     */
    DiscountingDivisionItem appendedDiscountOperation(DiscountExpression.Operation<@NonNull DiscountOrigin> operation) {
        if (item instanceof ReceiptMutation.SaleEntry saleEntry) {
            return new DiscountingDivisionItem(saleEntry.mapSale(SaleMutation.appendedDiscountOperation(operation)));
        } else if (item instanceof VoucherTransactionResult voucherTransaction) {
            return new DiscountingDivisionItem(VoucherTransactionMutation.appendedDiscountOperation(operation).apply(voucherTransaction));
        } else {
            return this;
        }
    }

    /**
     * Same dispatch and bundle key handling as appendedDiscountOperation, but with the replacing
     * mutations.
     */
    DiscountingDivisionItem replacedDiscountOperation(DiscountExpression.Operation<@NonNull DiscountOrigin> operation) {
        if (item instanceof ReceiptMutation.SaleEntry saleEntry) {
            return new DiscountingDivisionItem(saleEntry.mapSale(SaleMutation.replacedDiscountOperation(operation)));
        } else if (item instanceof VoucherTransactionResult voucherTransaction) {
            return new DiscountingDivisionItem(VoucherTransactionMutation.replacedDiscountOperation(operation).apply(voucherTransaction));
        } else {
            return this;
        }
    }

}
