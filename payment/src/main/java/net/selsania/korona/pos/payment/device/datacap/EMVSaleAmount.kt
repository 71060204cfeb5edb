/*
 * Holds the amounts of an EMV sale as nullable strings and implements Amount, so it can be used
 * wherever that interface is expected.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

@Serializable
data class EMVSaleAmount(
    @JsonProperty("Purchase")
    val purchase: String? = null,

    @JsonProperty("PaymentFee")
    val paymentFee: String? = null,

    @JsonProperty("Gratuity")
    val gratuity: String? = null,

    @JsonProperty("GratuitySuggestions")
    val gratuitySuggestions: String? = null,

    @JsonProperty("CashBack")
    val cashBack: String? = null,

    @JsonProperty("MaximumCashBack")
    val maximumCashBack: String? = null,

    @JsonProperty("Tax")
    val tax: String? = null,

    @JsonProperty("TaxIfSurchargeable")
    val taxIfSurchargeable: String? = null,

    @JsonProperty("SurchargeWithLookup")
    val surchargeWithLookup: String? = null
) : Amount
