/*
 * Returns all PosPage.SizeEnum constants, in declaration order, as a new array.
 */
package net.selsania.korona.pos.next.model.app.message

object PosLayoutPosPageSizeEnumValues : () -> Array<PosLayout.PosPage.SizeEnum> {
  override fun invoke() = PosLayout.PosPage.SizeEnum.entries.toTypedArray()
}
