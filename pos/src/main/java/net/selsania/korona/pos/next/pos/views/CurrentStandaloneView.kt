/*
 * Lists the two top-level modes of the standalone screen: setup and point of sale.
 */
package net.selsania.korona.pos.next.pos.views

enum class CurrentStandaloneView (){
    SETUP,
    POS,
}
