/*
 * Builds the shared console look: a Mordant theme with named styles, and a startup step that
 * forces standard output to UTF-8, including the Windows console code page.
 */
package net.selsania.korona.pos.next.app.cli

import com.github.ajalt.mordant.rendering.TextColors
import com.github.ajalt.mordant.rendering.Theme
import com.sun.jna.platform.win32.Kernel32
import java.io.PrintStream

/**
 * A getter, so every read builds a fresh Theme; other code looks styles up by these keys, such as
 * "muted".
 */
val theme: Theme
    get() = Theme {
        styles["info"] = TextColors.green
        styles["warning"] = TextColors.blue
        styles["danger"] = TextColors.magenta
        styles["muted"] = TextColors.gray
        flags["markdown.code.block.border"] = false
    }

fun fixSystemEncodings() {
    // Fix weird encoding
    val os = System.getProperty("os.name").lowercase()
    if("win" in os) {
        Kernel32.INSTANCE.SetConsoleOutputCP(65001)
    }
    System.setOut(PrintStream(System.out, true, "UTF-8"))
}
