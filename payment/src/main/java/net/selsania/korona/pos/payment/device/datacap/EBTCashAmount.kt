/*
 * Holds optional EBT purchase and cashback amounts as strings, implementing Amount for Jackson and
 * kotlinx serialization.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

@Serializable
data class EBTCashAmount(
    @param:JsonProperty("Purchase") val purchase: String? = null,
    @param:JsonProperty("CashBack") val cashback: String? = null
) : Amount
