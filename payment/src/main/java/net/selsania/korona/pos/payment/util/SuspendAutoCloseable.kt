/*
 * Suspending version of use: block runs, then close is always awaited. The block's exception stays
 * primary and any close failure is attached to it as suppressed.
 */
package net.selsania.korona.pos.payment.util

interface SuspendAutoCloseable {
    suspend fun close()
}

suspend inline fun <T : SuspendAutoCloseable, R> T.use(
    block: (T) -> R,
): R {
    var exception: Throwable? = null
    try {
        return block(this)
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        this.closeFinally(exception)
    }
}

@PublishedApi
internal suspend fun SuspendAutoCloseable?.closeFinally(cause: Throwable?) = when {
    this == null -> {
    }

    cause == null -> close()

    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            cause.addSuppressed(closeException)
        }
}
