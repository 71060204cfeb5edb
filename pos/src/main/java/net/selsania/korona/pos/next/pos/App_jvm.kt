/*
 * Dev mode is on only when the MODE system property is DEV; if it is unset, it defaults to PROD.
 */
package net.selsania.korona.pos.next.pos

fun getDevMode(): Boolean = System.getProperty("MODE", "PROD") == "DEV"
