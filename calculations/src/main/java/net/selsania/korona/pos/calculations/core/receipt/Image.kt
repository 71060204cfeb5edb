/*
 * Builds an Image from a copy of the given bytes, so later edits to the caller's array don't reach
 * it.
 */
package net.selsania.korona.pos.calculations.core.receipt

import net.selsania.korona.pos.calculations.core.ByteData

fun createImage(
  type: Image.Type = Image.Type.OTHER,
  data: ByteArray = byteArrayOf(),
) = Image(
  type,
  ByteData(*data.copyOf())
)
