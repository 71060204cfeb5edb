/*
 * Lists two close reasons and supplies a serializer for values wrapped in EnumWrapper.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
enum class CloseReasonMessage {
    POS_DECOUPLED,
    SERVER_SHUTDOWN;

    /**
     * Delegates to EnumWrapperSerializer, passing a lambda that returns every entry, plus the enum
     * class.
     */
    object Serializer: KSerializer<EnumWrapper<CloseReasonMessage>> by EnumWrapperSerializer({CloseReasonMessage.entries.toTypedArray()}, CloseReasonMessage::class)
}
