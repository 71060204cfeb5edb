package net.selsania.korona.pos.next.shared.utils

/**
 * UNKNOWN covers any unrecognised OS.
 */
enum class PlatformType {
    WINDOWS,
    LINUX,
    MACOS,
    UNKNOWN
}
