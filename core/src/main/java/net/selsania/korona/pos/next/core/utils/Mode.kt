/*
 * Maps each run mode to a Koin logger level: DEV logs only errors, PROD logs nothing.
 */
package net.selsania.korona.pos.next.core.utils

import org.koin.core.logger.Level

@Suppress("unused")
enum class Mode {
    DEV,
    PROD;

    fun toKoinLoggerLevel(): org.koin.core.logger.Level {
        return when (this) {
            DEV -> Level.ERROR
            PROD -> Level.NONE
        }
    }
}
