package net.selsania.korona.pos.next.core.data.models

import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Appends and dedupes in first-seen order: existing [A, B] plus [B, C] gives {A, B, C}.
 */
fun SaleContext.updateSerialNumbers(serialNumbers: List<String>): SaleContext =
    copy(sale = sale.copy(serialNumbers = buildList { addAll(sale.serialNumbers); addAll(serialNumbers) }.toSet()))

/**
 * A null result, such as from a payment context without a payment, throws NextException.
 */
fun ProducerContext.getProducers(): List<Producer> =
    when (this) {
        is AccountTransactionContext -> this.accountTransaction.producers
        is NoneContext -> this.producers
        is PaymentContext -> this.payment?.internalProducers
        is SaleContext -> this.sale.producers
        is VoucherTransactionContext -> this.voucherTransaction.producers
    } ?: throw NextException("No value was present for type ${List::class.simpleName}.", MessageKey.GENERAL_ERROR)

/**
 * Drops producers of the wrong kind without error: payment contexts keep only internal producers,
 * the other typed contexts only external ones, and NoneContext keeps all. A null payment stays
 * null.
 */
fun ProducerContext.updateProducers(producers: List<Producer>): ProducerContext {
    return when (this) {
        is AccountTransactionContext -> copy(accountTransaction = accountTransaction.copy(producers = producers.filterExternalProducers()))
        is NoneContext -> copy(producers = producers)
        is PaymentContext -> copy(payment = payment?.copy(internalProducers = producers.filterInternalProducers()))
        is SaleContext -> copy(sale = sale.copy(producers = producers.filterExternalProducers()))
        is VoucherTransactionContext -> copy(voucherTransaction = voucherTransaction.copy(producers = producers.filterExternalProducers()))
    }
}

private fun List<Producer>.filterExternalProducers(): List<ExternalProducer> =
    filterIsInstance<ExternalProducer>()

private fun List<Producer>.filterInternalProducers(): List<InternalProducer> =
    filterIsInstance<InternalProducer>()

fun List<InternalProducer>.updateInternalProducerState(state: Producer.ProducerState): List<InternalProducer> =
    map { it.producerState(state) }

fun List<ExternalProducer>.updateExternalProducerState(state: Producer.ProducerState): List<ExternalProducer> =
    map { it.producerState(state) }
