package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Action that adds an external coupon
 *
 * @param contextId Context ID
 * @param externalCouponNumber An external coupon number
 */
@SerialName(value = "AddExternalCouponAction")
@Serializable
@JsonClassDiscriminator(discriminator = "type")
data class AddExternalCouponAction (

    @SerialName(value = "contextId")
    val contextId: kotlin.String,

    @SerialName(value = "externalCouponNumber")
    val externalCouponNumber: kotlin.String

) : InputActionResultSchemaInterface
