package net.selsania.korona.pos.next.core.data.models

/**
 * Producer context that holds its producers directly.
 */
data class NoneContext(
    val producers: List<Producer>,
) : ProducerContext
