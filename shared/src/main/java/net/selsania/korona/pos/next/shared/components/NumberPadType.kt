/*
 * Names five number pad variants that callers choose among.
 */
package net.selsania.korona.pos.next.shared.components

enum class NumberPadType {
    INPUT,
    AMOUNT,
    AMOUNT_POSITIVE,
    SERIAL_NUMBER,
    PIN,
}
