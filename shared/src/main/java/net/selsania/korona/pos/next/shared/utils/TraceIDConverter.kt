package net.selsania.korona.pos.next.shared.utils

import ch.qos.logback.classic.pattern.ClassicConverter
import ch.qos.logback.classic.spi.ILoggingEvent

/**
 * Custom conversion class for logback, writes the current trace id or an empty string.
 */
class TraceIDConverter : ClassicConverter() {
    /**
     * Empty string, not null, when the current thread has no trace id.
     */
    override fun convert(event: ILoggingEvent?): String {
        return getTraceID()?.traceID ?: ""
    }
}
