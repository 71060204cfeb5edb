/*
 * Sealed event hierarchy whose one variant carries a single message string.
 */
package net.selsania.korona.pos.payment.misc

sealed interface Event {
    data class ShowMessageEvent(
        val message: String,
    ): Event
}
