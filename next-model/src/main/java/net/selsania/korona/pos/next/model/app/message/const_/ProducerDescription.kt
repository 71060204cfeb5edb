/*
 * Holds compile-time description texts for a list of used producers and for a single producer.
 */
package net.selsania.korona.pos.next.model.app.message.const_

const val PRODUCERS_DESCRIPTION: String = "The producers which were used with their states."

const val PRODUCER_DESCRIPTION = "The producer which was used with it states."
