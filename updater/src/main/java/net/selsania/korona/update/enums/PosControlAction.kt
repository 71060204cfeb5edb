/*
 * Three control actions for the POS: start, restart and shut down.
 */
package net.selsania.korona.update.enums

enum class PosControlAction {
    START,
    RESTART,
    SHUTDOWN
}
