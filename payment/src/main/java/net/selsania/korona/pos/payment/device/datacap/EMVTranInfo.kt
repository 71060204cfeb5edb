package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

/**
 * Jackson uses the CustomerCode name; kotlinx serialization ignores JsonProperty annotations.
 */
@Serializable
data class EMVTranInfo(
    /*
    Free-form value passed to Datacap under the key "CustomerCode".
     */
    @JsonProperty("CustomerCode")
    val customerCode: String
)
