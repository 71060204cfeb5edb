/*
 * Returns every Customer.GenderEnum constant, in declaration order, as a new array on each call.
 */
package net.selsania.korona.pos.next.model.app.message

object PosTransactionCustomerGenderEnumValues : () -> Array<PosTransaction.Customer.GenderEnum> {
  override fun invoke() = PosTransaction.Customer.GenderEnum.entries.toTypedArray()
}
