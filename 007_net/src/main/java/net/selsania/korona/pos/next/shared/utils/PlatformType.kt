package net.selsania.korona.pos.next.shared.utils

/**
 * Each platform supplies its own value. UNKNOWN covers any unrecognised OS.
 */
expect val platformType: PlatformType

enum class PlatformType {
    WINDOWS,
    LINUX,
    MACOS,
    UNKNOWN
}
