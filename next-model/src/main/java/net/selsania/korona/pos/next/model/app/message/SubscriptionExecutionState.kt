/*
 * Declares the polymorphic, sealed base for subscription states, each implementer exposing one
 * ExecutionState.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.model.core.ExecutionState

@Serializable
@Polymorphic
@SerialName("SubscriptionExecutionState")
sealed interface SubscriptionExecutionState {
  val executionState: ExecutionState
  /**
   * Empty companion object; extension functions can be declared on it.
   */
  companion object
}
