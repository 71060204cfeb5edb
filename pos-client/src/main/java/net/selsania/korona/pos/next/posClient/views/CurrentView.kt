/*
 * Enumerates two top-level view states, INIT and POS, carrying no data.
 */
package net.selsania.korona.pos.next.posClient.views

enum class CurrentView {
    INIT,
    POS,
}
