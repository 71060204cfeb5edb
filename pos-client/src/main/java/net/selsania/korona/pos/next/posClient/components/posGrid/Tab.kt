/*
 * Enumerates three tabs as constants named one, two and three.
 */
package net.selsania.korona.pos.next.posClient.components.posGrid

enum class Tab{
    ONE, TWO, THREE
}
