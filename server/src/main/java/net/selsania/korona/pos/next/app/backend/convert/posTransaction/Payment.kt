/*
 * Converts a core Payment into the PosTransaction.Payment message, turning ids into Kotlin UUIDs,
 * amounts into Kotlin BigDecimal and times into kotlinx Instants. The public extension builds the
 * payment itself. It hands the terminal producer to two private helpers, which map the first
 * internal producer and its optional failure. Conversion throws rather than producing a partial
 * message when a required reference cannot be resolved or that producer is still in INIT.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import kotlinx.datetime.toKotlinInstant
import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.app.backend.convert.utils.toIdentifierOrNull
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Currency is checked twice: a missing currency and a currency whose reference yields no
 * identifier each raise NextException with GENERAL_ERROR. The payment method gets only the second
 * check. Only the first entry of internalProducers becomes the terminal producer, so an empty list
 * gives null and any further producers are dropped.
 */
fun Payment.toPosTransactionPayment(): PosTransaction.Payment =
    PosTransaction.Payment(
        id = id.toKotlinUUID(),
        currency = (currency
            ?: throw NextException("No value was present for type ${Currency::class.simpleName}.", MessageKey.GENERAL_ERROR))
            .toApiv3Reference().toIdentifierOrNull()
            ?: throw NextException("No value was present for type ${Identifier::class.simpleName}.", MessageKey.GENERAL_ERROR),
        temporaryExternalReferences = temporaryExternalReferences,
        externalReferences = externalReferences,
        amount = amount.toKotlinBigDecimal(),
        paymentMethod = paymentMethod.toApiv3Reference().toIdentifierOrNull()
            ?: throw NextException("No value was present for type ${Identifier::class.simpleName}.", MessageKey.GENERAL_ERROR),
        transactionTime = transactionTime.toInstant().toKotlinInstant(),
        paymentTerminalProducer = internalProducers.firstOrNull()?.toPosTransactionPaymentTerminalProducer()
    )


/**
 * The terminal-producer shape carries only state and failure, so the producer's id, number and
 * name are not copied here.
 */
private fun Producer.toPosTransactionPaymentTerminalProducer(): PosTransaction.Payment.PaymentTerminalProducer =
    PosTransaction.Payment.PaymentTerminalProducer(
        state = when (state) {
            // The terminal state has no INIT counterpart, so a payment whose first producer is
            // still INIT makes the whole payment conversion throw IllegalArgumentException.
            Producer.ProducerState.INIT -> throw IllegalArgumentException("Producer state INIT is not allowed in PaymentTerminalProducer")
            Producer.ProducerState.CREATED -> PosTransaction.Payment.PaymentTerminalProducer.PaymentTerminalProducerState.CREATED
            Producer.ProducerState.DESTROYED -> PosTransaction.Payment.PaymentTerminalProducer.PaymentTerminalProducerState.DESTROYED
        },
        failure = failure?.toPosTransactionPaymentTerminalProducerFailure()
    )

/**
 * Copies the creation time as a kotlinx Instant and the debug message unchanged.
 */
private fun Producer.ProducerFailure.toPosTransactionPaymentTerminalProducerFailure(): PosTransaction.Payment.PaymentTerminalProducer.PaymentTerminalProducerFailure =
    PosTransaction.Payment.PaymentTerminalProducer.PaymentTerminalProducerFailure(
        creationTime = creationTime.toInstant().toKotlinInstant(),
        debugMessage = debugMessage
    )
