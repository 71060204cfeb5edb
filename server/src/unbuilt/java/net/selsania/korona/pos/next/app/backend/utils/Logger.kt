package net.selsania.korona.pos.next.app.backend.utils

import ch.qos.logback.classic.Level
import java.util.UUID
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.Message
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Specific logger for anything in the websocket communication.
 */
val websocketLogger: Logger = LoggerFactory.getLogger("websocket")

/**
 * Returns true if the [ch.qos.logback.classic.Logger] is set to the DEBUG or TRACE level.
 */
fun ch.qos.logback.classic.Logger.isDebug() = level == Level.DEBUG || level == Level.TRACE

/**
 * Helper function for the throubleshooting log message if a conctextId is given.
 *
 * @param contextId the context id which should be logged.
 */
private fun logContextId(contextId: String) = if (contextId.isNotEmpty()) " | contextId " + contextId else ""

/**
 * Helper function for logging [Message] object as a debug log message.
 */
private fun logTraceMessage(message: Message) = websocketLogger.debug("message => {}", message)

/**
 * Logs the [ClientSendable.javaClass.simpleName] on info level with additional information like contextId and pos
 * and logs the message itself on debug level.
 */
fun ClientSendable.appLog(posId: UUID) = websocketLogger.run {
    // Produces e.g. "incoming => X | pos <id> | contextId c"; the contextId part is dropped when
    // it is empty.
    info("incoming => " + this@appLog.javaClass.simpleName + " | pos $posId" + logContextId(contextId))
    // Receivers must also be a Message, otherwise this cast throws ClassCastException.
    logTraceMessage(this@appLog as Message)
}

/**
 * Logs the [ServerSendable.javaClass.simpleName] on info level with additional information like contextId and pos
 * and logs the message itself on debug level.
 */
fun ServerSendable.appLog(posId: UUID) = websocketLogger.run {
    // Same format as incoming but prefixed "outgoing"; the receiver must also be a Message.
    info("outgoing => " + this@appLog.javaClass.simpleName + " | pos $posId" + logContextId(contextId))
    logTraceMessage(this@appLog as Message)
}

/**
 * Helps to get a [Level] depending on the verbosity of a apache-style CLI application.
 * A verbosity of 0 gives INFO, 1 gives DEBUG, 2 or 3 give TRACE, any other value gives OFF.
 * If quiet is set it will always be OFF.
 *
 * @param verbosity The verbosity of the App.
 * @param quiet `true` to turn logging off.
 */
fun getApplicationLogLevel(verbosity: Int = 0, quiet: Boolean = false): Level = when {
    // quiet wins over any verbosity, so quiet with verbosity 2 still gives OFF.
    quiet -> Level.OFF
    verbosity == 0 -> Level.INFO
    verbosity == 1 -> Level.DEBUG
    // Negative verbosity or verbosity above 3 falls through to OFF, not TRACE.
    verbosity == 2 || verbosity == 3 -> Level.TRACE
    else -> Level.OFF
}
