package net.selsania.korona.pos.next.model.app.message.const_

/**
 * Inlined into callers at compile time, so changing this text requires rebuilding them.
 */
const val PRODUCERS_DESCRIPTION: String = "The producers which were used with their states."
