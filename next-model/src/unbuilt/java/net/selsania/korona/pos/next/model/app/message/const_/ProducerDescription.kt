/*
 * Declares one compile-time string constant holding a fixed descriptive sentence about the
 * producer.
 */
package net.selsania.korona.pos.next.model.app.message.const_

const val PRODUCER_DESCRIPTION = "The producer which was used with it states."
