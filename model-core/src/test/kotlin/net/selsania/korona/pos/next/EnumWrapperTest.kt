/*
 * Checks that EnumWrapper keeps a value both when it names a constant of its enum and when it does
 * not. The value must survive JSON decoding and encoding, equality checks and list filtering.
 */
package net.selsania.korona.pos.next

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.EnumWrapper.Companion.knownValues
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.model.core.ExecutionState
import net.selsania.korona.pos.next.model.core.Field
import net.selsania.korona.pos.next.model.core.MessageKey

class EnumWrapperTest {
    @Serializable
    data class Message(
        @Serializable(with = MessageKey.Serializer::class) val key: EnumWrapper<MessageKey>,
        @Serializable(with = Field.Serializer::class) val field: EnumWrapper<Field>,
        @Serializable(with = ExecutionState.Serializer::class) val state: EnumWrapper<ExecutionState>,
    )

    @Test
    fun `known and unknown values survive a round trip`() {
        /**
         * NEWER_FIELD is expected to be no constant of Field, so it decodes into the wrapper's
         * unknown side.
         */
        val json = """{"key":"FISCAL_UNIT_IN_SELF_TEST","field":"NEWER_FIELD","state":"RUNNING"}"""
        val message = Json.decodeFromString<Message>(json)
        assertEquals(MessageKey.FISCAL_UNIT_IN_SELF_TEST, message.key.knownValue)
        assertNull(message.field.knownValue)
        assertEquals("NEWER_FIELD", message.field.unknownValue)
        assertEquals(ExecutionState.RUNNING.wrap(), message.state)
        /**
         * Re-encoding gives back the input text unchanged, so an unknown name is written out
         * exactly as it was read.
         */
        assertEquals(json, Json.encodeToString(Message.serializer(), message))
    }

    @Test
    fun `equality separates known from unknown and matches bare constants`() {
        val known = EnumWrapper.forValue(Field.PIN)
        // A wrapper is equal to the bare constant it holds and to no other constant.
        assertTrue(known.equals(Field.PIN))
        assertFalse(known.equals(Field.PRICE))
        assertEquals(known, EnumWrapper.fromName<Field>("PIN"))
        // The same unknown name does not make wrappers of two different enum types equal.
        assertFalse(EnumWrapper.fromName<Field>("X") == EnumWrapper.fromName<ExecutionState>("X"))
        val list = listOf(EnumWrapper.fromName<Field>("PIN"), EnumWrapper.fromName("GONE"))
        // knownValues drops the entry whose name matches no constant.
        assertEquals(listOf(Field.PIN), list.knownValues())
        assertEquals("GONE", Json.decodeFromString(enumWrapperSerializer<Field>(), "\"GONE\"").toString())
    }
}
