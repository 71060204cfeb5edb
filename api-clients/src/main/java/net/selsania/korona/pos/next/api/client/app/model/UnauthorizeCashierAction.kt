package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This action unauthorizes a cashier.
 */
@Serializable
@SerialName(value = "UnauthorizeCashierAction")
data class UnauthorizeCashierAction(

    @SerialName(value = "contextId") val contextId: String

) : InputActionResultSchemaInterface
