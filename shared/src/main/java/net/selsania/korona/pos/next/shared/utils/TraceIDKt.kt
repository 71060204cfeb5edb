/*
 * Holds the current trace id in a thread-local: withTraceID sets it around a block and then
 * restores the outer id, while withTraceIDSuspend carries it in the coroutine context so it
 * survives thread switches.
 */
@file:JvmName("TraceIDKt")

package net.selsania.korona.pos.next.shared.utils

import java.util.UUID

import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.withContext

/**
 * Utility functions used to generate, set and read trace ids around suspend and non
 * suspend functions.
 */

private val traceIdThreadLocal = ThreadLocal<TraceID>()

fun <R> withTraceID(traceID: TraceID = randomTraceID(), block: (TraceID) -> R): R {
    val old = traceIdThreadLocal.get()
    traceIdThreadLocal.set(traceID)
    try {
        return block(traceID)
    } finally {
        if (old != null) {
            traceIdThreadLocal.set(old)
        } else {
            traceIdThreadLocal.remove()
        }
    }
}

suspend fun <R> withTraceIDSuspend(traceID: TraceID = randomTraceID(), block: suspend (TraceID) -> R): R =
    withContext(traceIdThreadLocal.asContextElement(traceID)) {
        block(traceID)
    }

/**
 * Keeps only the first dash-separated group, the UUID's first eight hex characters.
 */
fun randomTraceID(): TraceID = TraceID(UUID.randomUUID().toString().split("-")[0])

fun getTraceID(): TraceID? = traceIdThreadLocal.get()
