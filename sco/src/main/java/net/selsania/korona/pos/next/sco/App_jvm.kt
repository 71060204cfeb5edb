package net.selsania.korona.pos.next.sco

/**
 * Gets whether to run application in development mode or not from MODE system property
 */
fun getDevMode() = System.getProperty("MODE", "PROD") == "DEV"
