package net.selsania.korona.pos.payment.misc

/**
 * An event used as a callback on various operations that do not feature a direct return value
 */
sealed interface Event {
    data class ShowMessageEvent(val message: String) : Event
    /**
     * Stateless plain class, so two instances are never equal; match it with is.
     */
    class ExecutionFinishedEvent() : Event
}
