/*
 * Supplies all PosTransaction.TransactionState constants, in declaration order, as a new array.
 */
package net.selsania.korona.pos.next.model.app.message

object PosTransactionTransactionStateValues : () -> Array<PosTransaction.TransactionState> {
  override fun invoke() = PosTransaction.TransactionState.entries.toTypedArray()
}
