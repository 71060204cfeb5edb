/*
 * Severity levels that choose which logger method runCatching reports with.
 */
package net.selsania.korona.pos.next.core.utils

enum class LogLevel {
    INFO,
    WARN,
    ERROR,
    DEBUG
}
