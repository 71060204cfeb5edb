/*
 * Serializable data for an action result that holds a context id together with a reference to a
 * customer group to apply to that context.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Serial name tags this subtype when it is encoded polymorphically.
 */
@Serializable
@SerialName("SetCustomerGroupAction")
@JsonClassDiscriminator("type")
data class SetCustomerGroupAction(
    @SerialName("contextId")
    val contextId: String,
    @SerialName("customerGroupReference")
    val customerGroupReference: ReferenceSchemaInterface,
) : InputActionResultSchemaInterface
