/*
 * Exposes every PosLayout.PageEnum constant, in declaration order, as a fresh array.
 */
package net.selsania.korona.pos.next.model.app.message

object PosLayoutPageEnumValues : () -> Array<PosLayout.PageEnum> {
  override fun invoke() = PosLayout.PageEnum.entries.toTypedArray()
}
