package net.selsania.korona.update.interfaces

/**
 * Marker-interface to indicate that a message can only be processed in the right order.
 */
interface RequiresOrderedDelivery
