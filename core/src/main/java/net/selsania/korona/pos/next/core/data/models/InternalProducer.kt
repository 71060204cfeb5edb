/*
 * Models producers handled inside the POS as a sealed, polymorphically serialized family, with
 * ProducerBasic as the concrete form here. Changing state, failure or trigger time returns a
 * modified copy instead of mutating, so callers must keep the returned value.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("InternalProducer")
@Polymorphic
sealed interface InternalProducer : Producer {
    /**
     * Its serial name differs from the interface's, so the polymorphic type tag tells this variant
     * apart.
     */
    @SerialName("InternalProducer.Basic")
    @Serializable
    data class ProducerBasic(
        override val active: Boolean,
        override val revision: Long,
        override val method: Method,
        override val triggerTime: Producer.TriggerTime,
        @Serializable(UUIDSerializer::class) override val id: UUID,
        override val name: String,
        override val number: String,
        override val state: Producer.ProducerState = Producer.ProducerState.CREATED,
        override val failure: Producer.ProducerFailure? = null,
        override val expectSuccess: Boolean = true,
    ) : InternalProducer {
        override fun producerState(state: Producer.ProducerState): InternalProducer =
            copy(state = state)

        override fun producerFailure(failure: Producer.ProducerFailure?): InternalProducer =
            copy(failure = failure)

        override fun triggerTime(triggerTime: Producer.TriggerTime): InternalProducer =
            copy(triggerTime = triggerTime)
    }

    enum class Method {
        PAYMENT_TERMINAL,
    }

    val method: Method

    /**
     * These overrides narrow the return type, so updated values stay InternalProducer without
     * casting.
     */
    override fun producerState(state: Producer.ProducerState): InternalProducer

    override fun producerFailure(failure: Producer.ProducerFailure?): InternalProducer

    override fun triggerTime(triggerTime: Producer.TriggerTime): InternalProducer

    companion object
}
