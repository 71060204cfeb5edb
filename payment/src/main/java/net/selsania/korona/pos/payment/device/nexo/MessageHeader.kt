/*
 * Describes a serializable message header in which protocol version, service ID and device ID are
 * optional.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization uses the defaults when those fields are missing on decode; the other
 * fields are required.
 */
@Serializable
data class MessageHeader(
    val protocolVersion: String? = "3.1",
    val messageClass: String,
    val messageCategory: String,
    val messageType: String,
    val serviceID: String? = null,
    val deviceID: String? = null,
    val saleID: String,
    val POIID: String,
)
