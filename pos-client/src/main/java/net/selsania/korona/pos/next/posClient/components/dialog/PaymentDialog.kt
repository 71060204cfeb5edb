/*
 * Holds whether the payment dialog is shown; state is a mutable var.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

data class PaymentDialog(
    var state: Boolean = false,
)
