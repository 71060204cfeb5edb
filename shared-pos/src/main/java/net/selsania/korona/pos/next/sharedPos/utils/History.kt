/*
 * Pairs a message with the time it was recorded and a processed flag, which defaults to true.
 */
package net.selsania.korona.pos.next.sharedPos.utils

import kotlinx.datetime.Instant

import net.selsania.korona.pos.next.model.app.message.Message

data class History(
    val timestamp: Instant,
    val message: Message,
    val processed: Boolean = true
)
