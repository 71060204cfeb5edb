/*
 * Serializable request pairing a log message with one of five levels, ERROR through TRACE.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("LogMessageRequest")
data class LogMessageRequest(
    val logLevel: LogLevel,
    val message: String,
) {
    /**
     * kotlinx.serialization encodes these constants by name by default, so renaming one changes
     * the accepted input.
     */
    enum class LogLevel {
        ERROR,
        WARN,
        INFO,
        DEBUG,
        TRACE,
    }
}
