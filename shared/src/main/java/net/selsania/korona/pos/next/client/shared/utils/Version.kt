package net.selsania.korona.pos.next.client.shared.utils

/**
 * Held as a const, so callers compile this string in directly.
 */
object Version {
    // -------------------------------------
    // KORONA POS Next Version
    const val APP_VERSION = "1.9.1"
}
