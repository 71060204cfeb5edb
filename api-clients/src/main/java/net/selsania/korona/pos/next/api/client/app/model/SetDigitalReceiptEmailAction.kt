/*
 * Serializable data for an action result that pairs a context id with the email address to use for
 * a digital receipt in that context.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName("SetDigitalReceiptEmailAction")
@JsonClassDiscriminator("type")
data class SetDigitalReceiptEmailAction(
    @SerialName("contextId")
    val contextId: String,
    @SerialName("email")
    val email: String
) : InputActionResultSchemaInterface
