/*
 * Declares a sealed result type for failures that serializes polymorphically under the serial name
 * FailureResult.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Polymorphic
@SerialName("FailureResult")
sealed interface FailureResult : Result
