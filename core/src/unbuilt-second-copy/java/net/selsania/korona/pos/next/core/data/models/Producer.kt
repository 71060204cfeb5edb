/*
 * Resolves the Producer behind any ProducerContext by unwrapping each context kind to its producer
 * field, throwing NextException with a general error key when none is present.
 */
package net.selsania.korona.pos.next.core.data.models

import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Retrieves the appropriate `Producer` based on the context of the current `ProducerContext`.
 */
fun ProducerContext.getProducer(): Producer {

    // A PaymentContext whose payment is null also yields null here, so every missing producer
    // reaches the single elvis throw below.
    return when (val context = this) {
        is None -> context.producer
        is SaleContext -> context.sale.producer
        is VoucherTransactionContext -> context.voucherTransaction.producer
        is AccountTransactionContext -> context.accountTransaction.producer
        is PaymentContext -> context.payment?.internalProducer
    } ?: throw NextException(
        exceptionMessage = "No value was present for type ${Producer::class.simpleName}.",
        messageKey = MessageKey.GENERAL_ERROR
    )

}
