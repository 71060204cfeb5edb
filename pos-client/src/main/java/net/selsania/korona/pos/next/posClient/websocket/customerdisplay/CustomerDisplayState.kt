/*
 * Three display states, carried in every customer display transaction payload.
 */
package net.selsania.korona.pos.next.posClient.websocket.customerdisplay

enum class CustomerDisplayState {
    BOOKING,
    WELCOME,
    CLOSED
}
