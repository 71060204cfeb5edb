package unnamed

import io.github.aakira.napier.Antilog
import io.github.aakira.napier.LogLevel
import org.slf4j.LoggerFactory

/**
 * Hands Napier's log calls to SLF4J (Logback, set up by initializeLoggers), under the tag as the
 * logger name, or "napier" for calls without a tag.
 */
class SLF4JAntilog : Antilog() {
    override fun performLog(priority: LogLevel, tag: String?, throwable: Throwable?, message: String?) {
        val logger = LoggerFactory.getLogger(tag ?: "napier")
        val text = message ?: ""
        when (priority) {
            LogLevel.VERBOSE -> logger.trace(text, throwable)
            LogLevel.DEBUG -> logger.debug(text, throwable)
            LogLevel.INFO -> logger.info(text, throwable)
            LogLevel.WARNING -> logger.warn(text, throwable)
            LogLevel.ERROR, LogLevel.ASSERT -> logger.error(text, throwable)
        }
    }
}
