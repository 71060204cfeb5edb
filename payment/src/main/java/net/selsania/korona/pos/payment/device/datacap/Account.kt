/*
 * Carries an optional account number, which Jackson maps to the key AcctNo.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty

import kotlinx.serialization.Serializable

@Serializable
data class Account(@JsonProperty("AcctNo") val acctNo: String? = null)
