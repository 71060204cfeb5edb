/*
 * Serializable value carrying card reader, communication, PED and global status as plain strings.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class POIStatus(
    val cardReader: String,
    val communication: String,
    val PED: String,
    val globalStatus: String,
) {

}
