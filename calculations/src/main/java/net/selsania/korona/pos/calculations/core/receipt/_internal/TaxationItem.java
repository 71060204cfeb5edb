/*
 * Carries a sale entry or voucher transaction through TaxationDivision together with the price and
 * taxation rule read when it was wrapped. The division weights items by priceToRate and keys them
 * by rule, and withTaxedPrice writes each result back.
 */
package net.selsania.korona.pos.calculations.core.receipt._internal;

import net.selsania.korona.pos.calculations.core.receipt.PriceSum;
import net.selsania.korona.pos.calculations.core.receipt.VoucherTransactionResult;
import net.selsania.korona.pos.calculations.core.receipt.tax.TaxDefinition;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.TaxedPrice;
import net.selsania.korona.pos.utils.money.tax.TaxExpression;

import org.jspecify.annotations.NonNull;

// Immutable object
record TaxationItem(Object item, PriceSum price, TaxExpression.Rule<@NonNull TaxDefinition> taxationRule) {

    TaxationItem(ReceiptMutation.SaleEntry saleEntry) {
        this(
                saleEntry, saleEntry.sale().price(), saleEntry.sale().taxationRule()
        );
    }

    TaxationItem(VoucherTransactionResult voucherTransactionResult) {
        this(
            voucherTransactionResult, voucherTransactionResult.price(), voucherTransactionResult.taxationRule()
        );
    }

    /**
     * The weight is the discounted value, so it reflects discounts already applied.
     */
    Decimal priceToRate() {
        return price.discounted().value();
    }

    TaxationItem withTaxedPrice(TaxedPrice<@NonNull TaxDefinition> value) {
        Object result = item;

        if (item instanceof ReceiptMutation.SaleEntry saleEntry) {
            result = saleEntry.mapSale(SaleMutation.withTaxedPrice(value));
        } else if (item instanceof VoucherTransactionResult voucherTransaction) {
            result = VoucherTransactionMutation.withTaxedPrice(value).apply(voucherTransaction);
        }

        // Price and rule keep the values captured at construction, not those of the updated item;
        // any other item kind passes through unchanged.
        return new TaxationItem(result, price, taxationRule);
    }

}
