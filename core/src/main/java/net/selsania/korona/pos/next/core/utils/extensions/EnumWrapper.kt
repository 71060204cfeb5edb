/*
 * Helpers for EnumWrapper sets: keep the recognised enum constants, or throw NextException naming
 * an unrecognised value.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

fun <T : Enum<T>> Set<EnumWrapper<T>>?.knownValues(): List<T> {
    // A null set is treated as empty and yields an empty list.
    return with(EnumWrapper) { this@knownValues.orEmpty().toList().knownValues() }
}

inline fun <reified T : Enum<T>> EnumWrapper<T>.throwUnknownException(): Nothing {
    throw NextException("Unknown ${T::class.simpleName}: ${this.unknownValue}", MessageKey.GENERAL_ERROR)
}
