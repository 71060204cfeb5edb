/*
 * Logging helpers for core code. One builds a message naming the calling method, the POS and the
 * transaction. The other runs a block and returns any thrown Throwable as a failed Result after
 * logging a message at the chosen level.
 */
package net.selsania.korona.pos.next.core.utils

import java.util.UUID

import org.slf4j.Logger

fun getCoreLogMessage(
    posId: UUID,
    salesTransactionNumber: String,
    vararg additionalInfos: String
): String {
    // Index 2 skips the getStackTrace frame and this function's own frame, so on a typical JVM it
    // names the direct caller.
    val methodName = Thread.currentThread().stackTrace[2].methodName
    return "executing $methodName for pos $posId and transaction $salesTransactionNumber, additional infos: ${
        additionalInfos.joinToString(
            ","
        )
    }"
}

/**
 * Catches every Throwable, not only Exception, and returns it instead of rethrowing.
 */
inline fun <R> runCatching(
    logger: Logger,
    message: String = "",
    level: LogLevel = LogLevel.ERROR,
    block: () -> R
): Result<R> =
    try {
        Result.success(block())
    } catch (e: Throwable) {
        when (level) {
            // The throwable and its stack trace reach the log only when debug is enabled;
            // otherwise only the message is logged.
            LogLevel.INFO -> if (logger.isDebugEnabled) logger.info(message, e) else logger.info(message)
            LogLevel.WARN -> if (logger.isDebugEnabled) logger.warn(message, e) else logger.warn(message)
            LogLevel.DEBUG -> if (logger.isDebugEnabled) logger.debug(message, e) else logger.debug(message)
            LogLevel.ERROR -> if (logger.isDebugEnabled) logger.error(message, e) else logger.error(message)
        }
        Result.failure(e)
    }
