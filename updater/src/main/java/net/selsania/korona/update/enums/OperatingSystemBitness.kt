/*
 * Two word sizes, 64-bit and 32-bit, with no detection logic attached.
 */
package net.selsania.korona.update.enums

enum class OperatingSystemBitness {
    SIXTY_FOUR,
    THIRTY_TWO
}
