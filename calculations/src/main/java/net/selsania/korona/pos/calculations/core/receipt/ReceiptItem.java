/*
 * Limits receipt items to account transactions, sale bundles and voucher transactions.
 */
package net.selsania.korona.pos.calculations.core.receipt;

public sealed interface ReceiptItem extends Identified permits AccountTransaction, SaleBundle, VoucherTransaction {
}
