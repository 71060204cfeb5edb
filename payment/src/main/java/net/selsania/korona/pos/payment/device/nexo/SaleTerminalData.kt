/*
 * Immutable serializable record pairing a terminal environment string with a list of sale
 * capability strings.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class SaleTerminalData(
    val terminalEnvironment: String,
    val saleCapabilities: List<String>
)
