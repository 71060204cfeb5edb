/*
 * Carries the SalesTransaction whose operation could not be completed, so a handler can inspect
 * it; every constructor forwards its message data to NextException and then stores the
 * transaction.
 */
package net.selsania.korona.pos.next.core.exceptions

import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.model.core.MessageKey

class IncompleteTransactionOperationException: NextException {

    val transaction: SalesTransaction

    /**
     * A plain message gets the GENERAL_ERROR key, and the text itself becomes the exception
     * message.
     */
    constructor(message: String, transaction: SalesTransaction): super(message, MessageKey.GENERAL_ERROR) {
        this.transaction = transaction
    }

    constructor(messageKey: MessageKey, transaction: SalesTransaction) : super(messageKey) {
        this.transaction = transaction
    }

    constructor(messageKey: MessageKey, cause: Throwable, transaction: SalesTransaction) : super(
        messageKey,
        cause
    ) {
        this.transaction = transaction
    }

    constructor(message: String, messageKey: MessageKey, transaction: SalesTransaction): super(message, messageKey) {
        this.transaction = transaction
    }
}
