/*
 * Immutable record, serializable with kotlinx.serialization, of the sale software's provider
 * identification, application name and version.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class SaleSoftware(
    val providerIdentification: String,
    val applicationName: String,
    val softwareVersion: String
)
