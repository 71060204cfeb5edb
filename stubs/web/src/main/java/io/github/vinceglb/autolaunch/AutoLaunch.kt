/*
 * Stand-in for the AutoLaunch library (io.github.vinceglb.autolaunch; no build of it is served
 * here): starts the running program at login through an XDG autostart entry
 * (~/.config/autostart/<name>.desktop) on Linux; other systems are not supported.
 */
package io.github.vinceglb.autolaunch

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.deleteIfExists
import kotlin.io.path.exists
import kotlin.io.path.writeText

class AutoLaunch(private val appPackageName: String) {

    private val entry: Path
        get() {
            val config = System.getenv("XDG_CONFIG_HOME")?.takeIf { it.isNotBlank() }
                ?.let { Paths.get(it) } ?: Paths.get(System.getProperty("user.home"), ".config")
            return config.resolve("autostart").resolve("$appPackageName.desktop")
        }

    suspend fun isEnabled(): Boolean = entry.exists()

    suspend fun enable() {
        val command = ProcessHandle.current().info().commandLine().orElseThrow {
            IllegalStateException("The command line of this process is unknown")
        }
        Files.createDirectories(entry.parent)
        entry.writeText(
            """
            [Desktop Entry]
            Type=Application
            Name=$appPackageName
            Exec=$command
            X-GNOME-Autostart-enabled=true
            """.trimIndent() + "\n"
        )
    }

    suspend fun disable() {
        entry.deleteIfExists()
    }
}
