package net.selsania.korona.pos.payment.util

/**
 * Like AutoCloseable, but close may suspend; pair it with the suspend use helper.
 */
interface SuspendAutoCloseable {
    suspend fun close()
}
