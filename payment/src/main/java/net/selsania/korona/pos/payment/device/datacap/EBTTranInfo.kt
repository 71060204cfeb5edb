/*
 * Holds an EBT transaction's required authorization code and voucher number, implementing
 * TranInfo.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

@Serializable
data class EBTTranInfo(
    @param:JsonProperty("AuthCode") val authCode: String,
    @param:JsonProperty("VoucherNo") val voucherNo: String
) : TranInfo
