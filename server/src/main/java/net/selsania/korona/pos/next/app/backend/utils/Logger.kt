/*
 * Provides websocket message logging and log level selection. Each incoming or outgoing message is
 * logged at info level to WEBSOCKET_LOGGER. The entry carries a JournalMessageMarker with the POS
 * id, context id and message. Its text gives the direction, class name, POS, optional context id
 * and the message encoded with Bootstrap.json.
 */
package net.selsania.korona.pos.next.app.backend.utils

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger

import java.util.UUID

import kotlinx.serialization.encodeToString

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.shared.utils.JournalMessageMarker
import net.selsania.korona.pos.next.shared.utils.WEBSOCKET_LOGGER

/**
 * Only reads the level set directly on this logback logger; when none is set, the level is null
 * and the result is false.
 */
fun Logger.isDebug(): Boolean = level == Level.DEBUG || level == Level.TRACE

/**
 * An empty context id adds nothing, so the line reads "incoming => Name | pos id | json".
 */
private fun logContextId(contextId: String): String {
    return if (contextId.isNotEmpty()) " | contextId $contextId" else ""
}

fun ClientSendable.appLog(posId: UUID) {
    WEBSOCKET_LOGGER.info(
        JournalMessageMarker(posId, this.contextId, this),
        "incoming => ${this::class.java.simpleName} | pos $posId${logContextId(this.contextId)} | ${Bootstrap.json.encodeToString(this)}"
    )
}

fun ServerSendable.appLog(posId: UUID) {
    WEBSOCKET_LOGGER.info(
        JournalMessageMarker(posId, this.contextId, this),
        "outgoing => ${this::class.java.simpleName} | pos $posId${logContextId(this.contextId)} | ${Bootstrap.json.encodeToString(this)}"
    )
}

/**
 * quiet overrides verbosity. 0 gives INFO, 1 DEBUG, 2 and 3 TRACE; any other value, negatives
 * included, turns logging OFF.
 */
fun getApplicationLogLevel(verbosity: Int = 0, quiet: Boolean = false): Level {
    when {
        quiet -> return Level.OFF
        else -> return when (verbosity) {
            0 -> Level.INFO
            1 -> Level.DEBUG
            2 -> Level.TRACE
            3 -> Level.TRACE
            else -> Level.OFF
        }
    }
}
