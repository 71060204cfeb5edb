/*
 * Wraps one trace identifier string in a data class, so equality compares values.
 */
package net.selsania.korona.pos.next.shared.utils

data class TraceID(val traceID: String)
