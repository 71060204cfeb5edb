/*
 * Log levels from OFF to TRACE; from matches the exact, case-sensitive name and returns null for
 * null or unknown text.
 */
package net.selsania.korona.updater.shared.enums

enum class UpdateServiceLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG, TRACE;

    companion object {
        fun from(type: String?): UpdateServiceLogLevel? = try {
            valueOf(type ?: "")
        } catch (_: IllegalArgumentException) {
            null
        }
    }
}
