/*
 * Models a log request body for kotlinx.serialization, pairing a severity level with the message
 * text.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("LogMessageRequest")
data class LogMessageRequestSchema(
    @SerialName("logLevel")
    val logLevel: LogLevelEnum,

    @SerialName("message")
    val message: String
) {
    /**
     * Each level serializes as its uppercase name, and unknown names fail to decode.
     */
    enum class LogLevelEnum {
        @SerialName("DEBUG")
        DEBUG,
        @SerialName("ERROR")
        ERROR,
        @SerialName("INFO")
        INFO,
        @SerialName("TRACE")
        TRACE,
        @SerialName("WARN")
        WARN,
    }
}
