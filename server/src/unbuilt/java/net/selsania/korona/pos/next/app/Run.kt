/*
 * Parses the server's command-line options, then starts up in a fixed order: working dir, loggers,
 * installation check, Bootstrap, background autostart setup, multicast DNS, and finally the
 * embedded server. The logger is a lateinit global, so nothing may log before the loggers are
 * initialized. The last call blocks until the server stops.
 */
package net.selsania.korona.pos.next.app

import ca.gosyer.appdirs.AppDirs

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.PrintMessage
import com.github.ajalt.clikt.core.context
import com.github.ajalt.clikt.core.terminal
import com.github.ajalt.clikt.parameters.options.counted
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.eagerOption
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.types.boolean
import com.github.ajalt.mordant.terminal.Terminal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import net.selsania.korona.pos.next.app.backend.utils.getApplicationLogLevel
import net.selsania.korona.pos.next.app.backend.utils.initAutoStart
import net.selsania.korona.pos.next.app.backend.utils.installationCheck
import net.selsania.korona.pos.next.app.backend.utils.multicastDNS
import net.selsania.korona.pos.next.app.backend.utils.prepareAppWorkingDir
import net.selsania.korona.pos.next.app.backend.utils.reprintErrors
import net.selsania.korona.pos.next.app.backend.utils.UpdateService
import net.selsania.korona.pos.next.app.cli.PanelHelpFormatter
import net.selsania.korona.pos.next.app.cli.fixSystemEncodings
import net.selsania.korona.pos.next.shared.utils.initializeLoggers

class Run(t: Terminal) : CliktCommand() {
    init {
        fixSystemEncodings()
        val version = System.getProperty("pos.next.version", "unspecified")
        // Clikt handles eager options before the others, so --version prints its text via
        // PrintMessage and exits without calling run.
        eagerOption(listOf("--version"), help = "Show the version and exit") {
            throw PrintMessage("$commandName version $version")
        }
        context {
            terminal = t
            helpFormatter = { PanelHelpFormatter(it) }
        }
    }
    private val appName = System.getProperty("pos.next.title", "KORONA.pos-next Server")

    /**
     * Each repeat adds one, so "-vv" gives 2; getApplicationLogLevel combines it with quiet.
     */
    private val verbosity by option("-v", "--verbose", help = "Be verbose, and set verbosity level.").counted()

    private val autostart by option("-a", "--autostart", help = "Debug autostart (fake install).").boolean()

    private val quiet by option("-q", "--quiet", help = "Be quiet").flag()

    /**
     * The default is computed when the property initializes and reads appName, which must stay
     * declared above it to be set by then.
     */
    private val workingDir by option("-w", "--working-dir", help = "Set the working dir.").default(
        AppDirs {
            appName = this@Run.appName
            appAuthor = "Example Vendor"
            extras = arrayOf("1.0.0")
        }.sharedDir,
    )

    private val reinitConfig by option("-r", "--reinit-config", help = "Remove old configuration and reinitialize it.").flag()

    override fun run() {
        println(
            """
    ___
   /   / ___
  /   / /   /    ____  ____  _____       _   __          __
 /   / /   /    / __ \/ __ \/ ___/      / | / /__  _  __/ /_
/   / /   /    / /_/ / / / /\__ \______/  |/ / _ \| |/_/ __/
\__/ /   /    / ____/ /_/ /___/ /_____/ /|  /  __/>  </ /_
     \   \   /_/    \____//____/     /_/ |_/\___/_/|_|\__/
      \   \
       \___\
""",
        )
        // Runs first because the working dir also holds the logs and the config that the next
        // steps use.
        prepareAppWorkingDir(workingDir)

        // Assigns the global lateinit logger; any earlier logger call would throw
        // UninitializedPropertyAccessException.
        logger = initializeLoggers(getApplicationLogLevel(verbosity, quiet))

        logger.info("$appName v0.38.0")
        installationCheck(reinitConfig)

        bootstrap = reprintErrors { Bootstrap() }

        // Launched on the IO dispatcher so autostart setup does not delay server start.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            initAutoStart(appName)
        }

        multicastDNS()
        // startServer sets this through its first callback, and its shutdown hook closes it
        // through the second; start(true) blocks until the server stops.
        var updateService: UpdateService? = null
        startServer({ updateService = it }) { updateService?.close() }.start(true)
    }
}
