/*
 * Limits calculated item results to three kinds, each exposing an ItemTotal.
 */
package net.selsania.korona.pos.calculations.core.receipt;

public sealed interface ReceiptItemResult extends Identified permits
		AccountTransactionResult,
		SaleBundleResult,
		VoucherTransactionResult {

	ItemTotal total();
}
