package net.selsania.korona.pos.next.core.data.models

import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Resolves the Producer from a [ProducerContext].
 *
 * @return The resolved Producer for this context.
 */
val ProducerContext.producer: Producer
    get() = when (this) {
        is None -> this.producer
        is SaleContext -> this.sale.producer
        is VoucherTransactionContext -> this.voucherTransaction.producer
        is AccountTransactionContext -> this.accountTransaction.producer
    } ?: throw NextException(
        "No value was present for type ${Producer::class.simpleName}.",
        MessageKey.GENERAL_ERROR,
    )
