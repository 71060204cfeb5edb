/*
 * Print object carrying a payment terminal's extra receipt lines as strings, in list order.
 */
package net.selsania.korona.pos.next.print.next.models.general

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

/**
 * The lines field has no default, so decoding input without it fails.
 */
@Serializable
@SerialName("PaymentTerminalReceipt")
data class PaymentTerminalReceipt(
        @JsonSchema.Description("The list of additional payment receipt lines. Usually added by credit authorization terminals and printed after the actual receipt.")
        val terminalReceiptLines: List<String>

) : PrintObject
