/*
 * Invoking this object returns every Currency.Denomination.DenominationType constant, in
 * declaration order, in a new array.
 */
package net.selsania.korona.pos.next.model.app.message

object PosTransactionCurrencyDenominationDenominationTypeValues : () -> Array<PosTransaction.Currency.Denomination.DenominationType> {
  override fun invoke() = PosTransaction.Currency.Denomination.DenominationType.entries.toTypedArray()
}
