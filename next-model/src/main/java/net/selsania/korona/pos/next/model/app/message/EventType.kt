/*
 * Lists the event kinds as an enum and supplies a KSerializer for EnumWrapper<EventType>. Its
 * descriptor, serialize and deserialize all forward to one EnumWrapperSerializer created from the
 * enum's entries and class.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@SerialName("EventType")
enum class EventType {
    POS_CONFIGURATION,
    CASH_DRAWER,
    PRINTER,
    PRINT_PREVIEW,
    PRINT_REQUEST,
    EXTERNAL_SYSTEM_CALL,
    PLUGIN_API,
    CREDIT_AUTHORIZATION_TERMINAL_MESSAGE,
    MASTER_DATA_UPDATE;

    object Serializer : KSerializer<EnumWrapper<EventType>> {
        /**
         * The delegate receives the constants through a lambda over EventType.entries, so adding
         * or reordering constants above changes what it is given.
         */
        private val delegate = EnumWrapperSerializer({ EventType.entries.toTypedArray() }, EventType::class)

        override val descriptor: SerialDescriptor
            get() = delegate.descriptor

        override fun serialize(encoder: Encoder, value: EnumWrapper<EventType>) =
            delegate.serialize(encoder, value)

        override fun deserialize(decoder: Decoder) =
            delegate.deserialize(decoder)
    }
}
