/*
 * Yields each PosPageButton.SizeEnum constant, in declaration order, as a new array.
 */
package net.selsania.korona.pos.next.model.app.message

object PosLayoutPosPageButtonSizeEnumValues : () -> Array<PosLayout.PosPageButton.SizeEnum> {
  override fun invoke() = PosLayout.PosPageButton.SizeEnum.entries.toTypedArray()
}
