/*
 * A callable object yielding all SaleBundle.AdditionalSalesVisibility constants in declaration
 * order, copied into a new array each call.
 */
package net.selsania.korona.pos.next.model.app.message

object PosTransactionSaleBundleAdditionalSalesVisibilityValues : () -> Array<PosTransaction.SaleBundle.AdditionalSalesVisibility> {
  override fun invoke() = PosTransaction.SaleBundle.AdditionalSalesVisibility.entries.toTypedArray()
}
