/*
 * Models a configuration request as an Admin message whose fields all default to null, so callers
 * set only what they need, with Jackson writing each under its JsonProperty key.
 */
package net.selsania.korona.pos.payment.device.datacap

import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.serialization.Serializable

/**
 * Only sequenceNo is a var, overriding Admin, so it can be set after construction.
 */
@Serializable
data class ConfigurationRequest(
    @JsonProperty("MerchantID") val merchantID: String? = null,
    @JsonProperty("TerminalID") val terminalID: String? = null,
    @JsonProperty("POSPackageID") val posPackageID: String? = null,
    @JsonProperty("SecureDevice") val secureDevice: String? = null,
    @JsonProperty("OperatorID") val operatorID: String? = null,
    @JsonProperty("UserTrace") val userTrace: String? = null,
    @JsonProperty("TranCode") val tranCode: String? = null,
    @JsonProperty("SequenceNo") override var sequenceNo: String? = null,
    @JsonProperty("TranDeviceID") val tranDeviceID: String? = null
) : Admin
