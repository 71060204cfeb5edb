/*
 * Serializable value holding the provider identification, application name and software version
 * strings.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class POISoftware(
    val providerIdentification: String,
    val applicationName: String,
    val softwareVersion: String
) {
}
