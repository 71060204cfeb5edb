/*
 * Names three operating systems; unlike OS, it has no UNKNOWN value and no detection.
 */
package net.selsania.korona.update.enums

enum class OperatingSystem {
    LINUX,
    WINDOWS,
    MACOS
}
