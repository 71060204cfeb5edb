/*
 * Returns every VoucherTransaction.TypeEnum constant, in declaration order, as a new array per
 * invocation.
 */
package net.selsania.korona.pos.next.model.app.message

object PosTransactionVoucherTransactionTypeEnumValues : () -> Array<PosTransaction.VoucherTransaction.TypeEnum> {
  override fun invoke() = PosTransaction.VoucherTransaction.TypeEnum.entries.toTypedArray()
}
