/*
 * Maps a possibly absent transaction to a customer display state: null means closed, an empty
 * transaction shows the welcome state, and any content means booking.
 */
package net.selsania.korona.pos.next.posClient.utils

import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.posClient.websocket.customerdisplay.CustomerDisplayState

fun PosTransaction?.customerDisplayState(): CustomerDisplayState {
    if (this == null) {
        return CustomerDisplayState.CLOSED
    }
    return if (isEmpty()) CustomerDisplayState.WELCOME else CustomerDisplayState.BOOKING
}

/**
 * Empty only when all six lists are empty and both customer and orderNumber are null; one entry or
 * field is enough to count as non-empty.
 */
fun PosTransaction.isEmpty(): Boolean {
    return sales.isEmpty() && externalCoupons.isEmpty() && payments.isEmpty() && accountTransactions.isEmpty() &&
        infoTexts.isEmpty() && externalReferences.isEmpty() &&
        customer == null &&
        orderNumber == null
}
