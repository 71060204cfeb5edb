/*
 * Declares the Field enum and a serializer for EnumWrapper<Field> values.
 */
package net.selsania.korona.pos.next.model.core

import kotlinx.serialization.KSerializer
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Suppress("unused")
enum class Field {
    SERIAL_NUMBERS,
    PIN,
    PRICE,
    VERIFICATION,
    ADDITIONAL_INFO,
    PRODUCT_SELECTION_REFERENCE;

    /**
     * Delegates serialization to EnumWrapperSerializer, given a lambda listing all entries and the
     * Field class.
     */
    object Serializer : KSerializer<EnumWrapper<Field>> by
    EnumWrapperSerializer({ entries.toTypedArray() }, Field::class)
}
