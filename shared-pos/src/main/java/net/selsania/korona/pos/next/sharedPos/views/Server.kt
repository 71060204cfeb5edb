/*
 * Pairs a server address with a name; equal fields give equal values.
 */
package net.selsania.korona.pos.next.sharedPos.views

data class Server(val address: String, val name: String)
