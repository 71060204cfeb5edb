/*
 * Yields the first match, or else the fallback's result computed from the whole collection.
 */
package net.selsania.korona.pos.next.core.utils.extensions

fun <T> Collection<T>.findFirstOrElse(predicate: T.() -> Boolean, orElse: (Collection<T>) -> T) : T? = firstOrNull(predicate) ?: orElse(this)
