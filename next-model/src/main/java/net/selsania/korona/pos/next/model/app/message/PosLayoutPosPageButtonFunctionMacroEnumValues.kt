/*
 * Returns all PosPageButtonFunction.MacroEnum constants in declaration order as a new array per
 * call.
 */
package net.selsania.korona.pos.next.model.app.message

object PosLayoutPosPageButtonFunctionMacroEnumValues : () -> Array<PosLayout.PosPageButtonFunction.MacroEnum> {
  override fun invoke() = PosLayout.PosPageButtonFunction.MacroEnum.entries.toTypedArray()
}
