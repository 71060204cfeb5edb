/*
 * Null-fallback helpers: one computes a default only when needed, the other throws NextException
 * naming the type.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

inline fun <T> T?.orElse(block: () -> T): T = this ?: block()

inline fun <reified T : Any> T?.orElseThrow(): T = this ?: throw NextException("No value was present for type ${T::class.simpleName}.", MessageKey.GENERAL_ERROR)
