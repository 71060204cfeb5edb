/*
 * Supplies every PosPageButtonFunction.InternalSystemCallTypeEnum constant, in declaration order,
 * as a newly built array each time it is invoked.
 */
package net.selsania.korona.pos.next.model.app.message

object PosLayoutPosPageButtonFunctionInternalSystemCallTypeEnumValues : () -> Array<PosLayout.PosPageButtonFunction.InternalSystemCallTypeEnum> {
  override fun invoke() = PosLayout.PosPageButtonFunction.InternalSystemCallTypeEnum.entries.toTypedArray()
}
