/*
 * Holds logging helpers: one builds a message naming the calling method, POS and transaction, and
 * the other runs a block, logs any thrown error at a chosen level and returns it as a Result.
 */
package net.selsania.korona.pos.next.core.utils

import java.util.UUID
import org.slf4j.Logger

fun getCoreLogMessage(posId: UUID, salesTransactionNumber: String, vararg additionalInfos: String): String {
    // Index 2 skips the getStackTrace frame and this function's own frame, which leaves the
    // caller's method.
    val stackTrace = Thread.currentThread().stackTrace[2]
    return "executing ${stackTrace.methodName} for pos $posId and transaction $salesTransactionNumber, " +
            "additional infos: ${additionalInfos.joinToString(",")}"
}

inline fun <R> runCatching(
    logger: Logger,
    message: String = "",
    level: LogLevel = LogLevel.ERROR,
    block: () -> R
): Result<R> {
    return try {
        Result.success(block())
    } catch (e: Throwable) {
        when (level) {
            LogLevel.INFO -> logger.info(message, e)
            LogLevel.WARN -> logger.warn(message, e)
            LogLevel.DEBUG -> logger.debug(message, e)
            LogLevel.ERROR -> logger.error(message, e)
        }
        Result.failure(e)
    }
}
