/*
 * Holds the application version string as a compile-time constant.
 */
package net.selsania.korona.pos.next.server.shared.utils

object Version {
    const val APP_VERSION = "0.37.9"
}
