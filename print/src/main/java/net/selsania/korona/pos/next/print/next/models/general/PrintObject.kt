/*
 * Sealed base type, serialized polymorphically so each encoded subtype carries a discriminator
 * naming its concrete type.
 */
package net.selsania.korona.pos.next.print.next.models.general

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Polymorphic
@Serializable
@SerialName("PrintObject")
sealed interface PrintObject
