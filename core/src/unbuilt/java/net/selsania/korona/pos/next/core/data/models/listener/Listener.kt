package net.selsania.korona.pos.next.core.data.models.listener

/**
 * Interface that represents a concrete listener. All Listener should extend this class.
 */
sealed interface Listener
