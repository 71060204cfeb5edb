/*
 * Wraps a list of ExternalSystemCall values as subscription content, serialized under the type
 * name ExternalSystemCalls.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ExternalSystemCalls")
data class ExternalSystemCalls(val externalSystemCalls: List<ExternalSystemCall>) : SubscriptionContent
