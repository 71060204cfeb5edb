/*
 * Serializable login request that carries the sale software, the terminal data, the operator
 * language and an optional POI serial number, which defaults to null.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val dateTime: String,
    val saleSoftware: SaleSoftware,
    val saleTerminalData: SaleTerminalData,
    val operatorLanguage: String,
    val POISerialNumber: String? = null
)
