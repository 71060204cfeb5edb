package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Sets the order number.
 *
 * @param contextId Identifier of the context the action applies to.
 * @param orderNumber The order number to set.
 */
@Serializable
@SerialName("SetOrderNumberAction")
@JsonClassDiscriminator("type")
data class SetOrderNumberAction(
    val contextId: kotlin.String,
    val orderNumber: kotlin.String
) : InputActionResultSchemaInterface
