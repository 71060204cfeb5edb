/*
 * A callable object whose invocation yields every PosPageButtonFunction.ButtonStatusEnum constant
 * in declaration order, copied into a new array.
 */
package net.selsania.korona.pos.next.model.app.message

object PosLayoutPosPageButtonFunctionButtonStatusEnumValues : () -> Array<PosLayout.PosPageButtonFunction.ButtonStatusEnum> {
  override fun invoke() = PosLayout.PosPageButtonFunction.ButtonStatusEnum.entries.toTypedArray()
}
