/*
 * Supplies every PosProfile.Theme constant in declaration order as a new array.
 */
package net.selsania.korona.pos.next.model.app.message

object PosProfileThemeValues : () -> Array<PosProfile.Theme> {
  override fun invoke() = PosProfile.Theme.entries.toTypedArray()
}
