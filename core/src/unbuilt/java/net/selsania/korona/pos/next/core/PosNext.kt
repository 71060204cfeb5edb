/*
 * Declares a top-level SLF4J logger named after the PosNext class.
 */
package net.selsania.korona.pos.next.core

import org.slf4j.Logger
import org.slf4j.LoggerFactory

val LOG: Logger = LoggerFactory.getLogger(PosNext::class.java)
