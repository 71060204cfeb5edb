/*
 * Holds a two-value enum and a serializer for EnumWrapper<ExecutionState> that passes every call
 * through to one EnumWrapperSerializer built for this enum.
 */
package net.selsania.korona.pos.next.model.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
@SerialName("ExecutionState")
enum class ExecutionState {
    IDLE, RUNNING;

    object Serializer : KSerializer<EnumWrapper<ExecutionState>> {

        /**
         * Created once with the Serializer object, and descriptor, serialize and deserialize all
         * reuse it, so the wrapped form on the wire is whatever EnumWrapperSerializer makes of
         * these two constants.
         */
        private val delegate = EnumWrapperSerializer({ entries.toTypedArray() }, ExecutionState::class)

        override val descriptor: SerialDescriptor
            get() = delegate.descriptor

        override fun serialize(encoder: Encoder, value: EnumWrapper<ExecutionState>) {
            return delegate.serialize(encoder, value)
        }

        override fun deserialize(decoder: Decoder): EnumWrapper<ExecutionState> {
            return delegate.deserialize(decoder)
        }
    }
}
