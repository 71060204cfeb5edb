/*
 * Base for converters between an internal enum and an API v3 enum. The added overload unwraps an
 * EnumWrapper and passes a known value to the subclass's fromApiv3(EXT, ...). toApiv3Enum goes the
 * other way and returns a wrapped value.
 */
package net.selsania.korona.pos.next.core.data.models.base

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.LOG
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.exceptions.UnknownEnumElementException
import net.selsania.korona.pos.next.model.core.MessageKey

abstract class Apiv3EnumConverter<INT : Enum<INT>, EXT : Enum<EXT>> :
    Apiv3Converter<INT, EXT> {
    /**
     * Converts a wrapped enum value; an unknown value is logged and rejected.
     */
    fun fromApiv3(
        input: EnumWrapper<EXT>,
        posNext: PosNext,
        useFallback: Boolean = false,
    ): INT {
        input.knownValue?.let { return fromApiv3(it, posNext, useFallback) }

        val errorMessage = "Missing enum value ${input.unknownValue}"
        LOG.error(errorMessage)
        // This is thrown whatever useFallback is; the flag only reaches the subclass for known
        // values.
        throw UnknownEnumElementException(
            errorMessage,
            MessageKey.GENERAL_ERROR
        )
    }

    abstract fun toApiv3Enum(input: INT): EnumWrapper<EXT>
}
