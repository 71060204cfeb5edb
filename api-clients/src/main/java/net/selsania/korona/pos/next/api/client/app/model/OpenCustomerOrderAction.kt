package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Tagged "OpenCustomerOrderAction" in JSON; the order reference can be any
 * ReferenceSchemaInterface variant, such as Number.
 */
@Serializable
@SerialName("OpenCustomerOrderAction")
data class OpenCustomerOrderAction  (

    /* context id for which to open customer order */
    @SerialName("contextId")
    val contextId: String,

    /* reference for customer order to open */
    @SerialName("customerOrderReference")
    val customerOrderReference: ReferenceSchemaInterface
) : InputActionResultSchemaInterface {

}
