/*
 * Two kinds of POS macro: function macros and character macros.
 */
package net.selsania.korona.update.enums

enum class PosMacroType {
    FUNCTION,
    CHARACTER
}
