/*
 * Maps a core Producer and its optional failure onto the PosTransaction.Producer message, copying
 * id, number and name and converting the id and time types.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import kotlinx.datetime.toKotlinInstant
import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.model.app.message.PosTransaction

/**
 * Unlike the private payment terminal mapping, every state including INIT has a counterpart here,
 * so this conversion never throws on state.
 */
fun Producer.toPosTransactionProducer(): PosTransaction.Producer =
    PosTransaction.Producer(
        id = id.toKotlinUUID(),
        number = number,
        name = name,
        state = when (state) {
            Producer.ProducerState.INIT -> PosTransaction.Producer.ProducerState.INIT
            Producer.ProducerState.CREATED -> PosTransaction.Producer.ProducerState.CREATED
            Producer.ProducerState.DESTROYED -> PosTransaction.Producer.ProducerState.DESTROYED
        },
        failure = failure?.toPosTransactionProducerProducerFailure()
    )

/**
 * Callers reach this only through a safe call, so a null failure stays null in the message.
 */
fun Producer.ProducerFailure.toPosTransactionProducerProducerFailure(): PosTransaction.Producer.ProducerFailure =
    PosTransaction.Producer.ProducerFailure(
        creationTime = creationTime.toInstant().toKotlinInstant(),
        debugMessage = debugMessage
    )
