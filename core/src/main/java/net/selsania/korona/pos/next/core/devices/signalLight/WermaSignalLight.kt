/*
 * Base for Werma USB signal lights, holding a fixed commandDelay of 500 and the command and
 * line-ending tokens.
 */
package net.selsania.korona.pos.next.core.devices.signalLight

/**
 * Werma USB signal light
 */
abstract class WermaSignalLight {

    val commandDelay: Long = 500L

    companion object {
        const val COMMAND_WRITE = "WR"
        const val COMMAND_READ = "RD"
        const val COMMAND_SAVE = "S"
        const val COMMAND_RETURN = "\r"
        const val COMMAND_LINE_FEED = "\n"
    }
}
