/*
 * Returns all PosPageButton.ColorEnum constants, in declaration order, as a new array on each
 * call.
 */
package net.selsania.korona.pos.next.model.app.message

object PosLayoutPosPageButtonColorEnumValues : () -> Array<PosLayout.PosPageButton.ColorEnum> {
  override fun invoke() = PosLayout.PosPageButton.ColorEnum.entries.toTypedArray()
}
