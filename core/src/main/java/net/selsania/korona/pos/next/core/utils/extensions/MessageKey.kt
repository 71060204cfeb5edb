/*
 * Maps any Throwable to its NextException key, or to GENERAL_ERROR for any other exception.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

fun Throwable.key() : MessageKey = (this as? NextException)?.key ?: MessageKey.GENERAL_ERROR
