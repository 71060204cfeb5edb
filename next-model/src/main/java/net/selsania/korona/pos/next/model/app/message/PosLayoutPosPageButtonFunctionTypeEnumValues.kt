/*
 * A no-argument function producing a new array of every PosPageButtonFunction.TypeEnum constant,
 * declaration order.
 */
package net.selsania.korona.pos.next.model.app.message

object PosLayoutPosPageButtonFunctionTypeEnumValues : () -> Array<PosLayout.PosPageButtonFunction.TypeEnum> {
  override fun invoke() = PosLayout.PosPageButtonFunction.TypeEnum.entries.toTypedArray()
}
