/*
 * Pairs a context id with a customer reference as an input-action result; when this class is
 * encoded polymorphically, "SetCustomerAction" is the serial name written to identify it.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@SerialName(value = "SetCustomerAction")
@JsonClassDiscriminator("type")
data class SetCustomerAction(

    @SerialName(value = "contextId")
    val contextId: String,

    @SerialName(value = "customerReference")
    val customerReference: ReferenceSchemaInterface

) : InputActionResultSchemaInterface
