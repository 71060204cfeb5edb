package net.selsania.korona.pos.next.core.data.models

/**
 * Marker interface for entities used in the context of one Producer.
 *
 */
sealed interface ProducerContext
