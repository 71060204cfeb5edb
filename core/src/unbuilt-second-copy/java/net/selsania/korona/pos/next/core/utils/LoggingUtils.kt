package net.selsania.korona.pos.next.core.utils

import java.util.UUID
import org.slf4j.Logger

/**
 * Constructs a standardized log message string containing relevant details about the calling method,
 * the provided POS identifier, sales transaction number, and additional contextual information.
 *
 * @param posId The unique identifier of the POS (Point of Sale) system.
 * @param salesTransactionNumber The unique identifier of the sales transaction.
 * @param additionalInfos Optional additional information or debugging context, provided as a vararg of strings.
 * @return A formatted log message containing the method name, POS ID, transaction number, and additional information.
 */
fun getCoreLogMessage(posId: UUID, salesTransactionNumber: String, vararg additionalInfos: String): String {
    // Index 0 is getStackTrace and index 1 is this function, so index 2 is its direct caller.
    // Adding a wrapper in between would log the wrapper's name instead.
    val methodName = Thread.currentThread().stackTrace[2].methodName
    return "executing $methodName for pos $posId and transaction $salesTransactionNumber, " +
            "additional infos: ${additionalInfos.joinToString(",")}"
}

/**
 * Executes a given block of code and returns the result wrapped in a `Result` object.
 * If an exception occurs during the execution, logs the exception based on the specified log level
 * and the `Result` object will contain the exception.
 *
 * @param logger The logger instance used for logging exceptions.
 * @param message An optional custom message to include in the log in case of an exception.
 * @param level The severity level of the logged exception (default is `LogLevel.ERROR`).
 * @param block The code block to execute and whose result will be wrapped in a `Result` object.
 * @return A `Result` object containing either the successful execution result or the thrown exception.
 */
inline fun <R> runCatching(
    logger: Logger,
    message: String = "",
    level: LogLevel = LogLevel.ERROR,
    block: () -> R
): Result<R> {
    // Every Throwable is caught, including Errors, so nothing thrown by block escapes this call.
    return try {
        Result.success(block())
    } catch (e: Throwable) {
        when (level) {
            LogLevel.INFO -> logger.info(message, e)
            LogLevel.WARN -> logger.warn(message, e)
            LogLevel.ERROR -> logger.error(message, e)
            LogLevel.DEBUG -> logger.debug(message, e)
        }
        // The exception is logged above and also returned. A caller that logs the failure again
        // will record it twice.
        Result.failure(e)
    }
}
