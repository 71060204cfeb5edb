/*
 * Builds Defined and Manual info texts, wrapping the nullable image with toMaybe.
 */
package net.selsania.korona.pos.calculations.core.receipt

import java.util.UUID
import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.calculations.core.masterdata.InfoTextReference

fun createInfoTextDefined(
  reference: InfoTextReference,
  text: String = "",
  image: Image? = null,
) = InfoText.Defined(
  reference,
  text,
  image.toMaybe()
)

fun createInfoTextManual(
  identifier: Any,
  text: String = "",
  image: Image? = null,
) = InfoText.Manual(
  identifier,
  text,
  image.toMaybe()
)

/**
 * Exposes the result of id() on a Defined info text as a property.
 */
val InfoText.Defined.id: UUID
  get() = id()
