/*
 * Models an external receipt coupon as serializable data, with a schema description on each field.
 */
package net.selsania.korona.pos.next.print.next.models.receipt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

@Serializable
@SerialName("Coupon")
data class Coupon(
        @JsonSchema.Description("The number of the external coupon.") val number: String = "",
        @JsonSchema.Description("Indicates, whether the coupon already has been redeemed or not.") val redeemed: Boolean = false
)
