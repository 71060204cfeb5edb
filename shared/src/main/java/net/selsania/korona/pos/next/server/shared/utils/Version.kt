/*
 * Exposes the application version as one compile-time constant string.
 */
package net.selsania.korona.pos.next.server.shared.utils

object Version {
    const val APP_VERSION: String = "0.41.0"
}
