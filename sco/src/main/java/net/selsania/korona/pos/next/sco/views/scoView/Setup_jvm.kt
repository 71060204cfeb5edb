package net.selsania.korona.pos.next.sco.views.scoView

/**
 * True when the SCO runs from an installed package (its launcher sets `pos.next.installed`), so its
 * data goes to the machine's shared folder instead of the working directory.
 */
internal fun isInstalled(): Boolean = System.getProperty("pos.next.installed", "false").toBoolean()
