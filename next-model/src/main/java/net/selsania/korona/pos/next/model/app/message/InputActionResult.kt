/*
 * Sealed, polymorphically serialized ActionRequest family; implementations must share this module
 * and package.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("InputActionResult")
@Polymorphic
sealed interface InputActionResult : ActionRequest
