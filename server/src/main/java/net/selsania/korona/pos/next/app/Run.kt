package net.selsania.korona.pos.next.app

import ca.gosyer.appdirs.AppDirs
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.context
import com.github.ajalt.clikt.core.terminal
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.counted
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.versionOption
import com.github.ajalt.clikt.parameters.types.boolean
import com.github.ajalt.mordant.terminal.Terminal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.app.backend.utils.prepareAppWorkingDir
import net.selsania.korona.pos.next.app.backend.utils.initAutoStart
import net.selsania.korona.pos.next.app.backend.utils.reprintErrors
import net.selsania.korona.pos.next.app.backend.utils.installationCheck
import net.selsania.korona.pos.next.app.backend.utils.getApplicationLogLevel
import net.selsania.korona.pos.next.app.backend.utils.multicastDNS
import net.selsania.korona.pos.next.app.backend.utils.UpdateService
import net.selsania.korona.pos.next.app.cli.fixSystemEncodings
import net.selsania.korona.pos.next.app.cli.PanelHelpFormatter
import net.selsania.korona.pos.next.shared.utils.initializeLoggers

/**
 * Command-line entry command; help and version output go through the given terminal instead of one
 * Clikt would create itself.
 */
class Run(t: Terminal) : CliktCommand() {
    init {
        // Apply fixes for system encodings
        fixSystemEncodings()

        // Add the version option
        val version = System.getProperty("pos.next.version", "unspecified")
        // Only the long name is registered because "-v" is taken by the verbosity option.
        versionOption(version, names = setOf("--version"), help = "Show the version and exit")

        // Use the given terminal and the panel help formatter
        context { terminal = t; helpFormatter = { PanelHelpFormatter(it) } }
    }

    /** The name of this application. */
    private val appName: String =
        System.getProperty("pos.next.title", "KORONA.pos-next Server")

    /** Stores the verbosity level. */
    private val verbosity: Int by option(
        "-v", "--verbose",
        help = "Be verbose, and set verbosity level."
    ).counted()

    /**
     * Can be set `--autostart=true` or `--autostart=false` to debug the autostart
     * functionality (fake install).
     */
    private val autostart: Boolean? by option(
        "-a", "--autostart",
        help = "Debug autostart (fake install)."
    ).boolean()

    /** If true, be quiet. */
    private val quiet: Boolean by option("-q", "--quiet", help = "Be quiet").flag()

    /** The working dir; defaults to the shared app dir. */
    private val workingDir: String by option(
        "-w",
        "--working-dir",
        help = "Set the working dir."
    ).default(
        AppDirs {
            // The qualifier is needed because inside the builder a bare appName means the
            // builder's own property, which would assign it to itself. appName must stay declared
            // above workingDir, since this default is built while the properties are initialized
            // in order.
            appName = this@Run.appName
            appAuthor = "Example Vendor"
            extras = arrayOf("1.0.0")
        }.sharedDir
    )

    /** Removes old configuration files and reinitializes them. */
    private val reinitConfig: Boolean by option(
        "-r",
        "--reinit-config",
        help = "Remove old configuration and reinitialize it."
    ).flag()

    /**
     * Order matters: the logger is assigned before it is used below. The autostart coroutine runs
     * in its own scope, so run() does not wait for it, and with SupervisorJob a failure there does
     * not cancel the scope.
     */
    override fun run() {
        println("""
    ___
   /   / ___
  /   / /   /    ____  ____  _____       _   __          __
 /   / /   /    / __ \/ __ \/ ___/      / | / /__  _  __/ /_
/   / /   /    / /_/ / / / /\__ \______/  |/ / _ \| |/_/ __/
\__/ /   /    / ____/ /_/ /___/ /_____/ /|  /  __/>  </ /_
     \   \   /_/    \____//____/     /_/ |_/\___/_/|_|\__/
      \   \
       \___\
""")

        // Preparations
        prepareAppWorkingDir(workingDir)

        // Configure the loggers
        logger = initializeLoggers(getApplicationLogLevel(verbosity, quiet))
        logger.info("$appName v0.41.0")
        installationCheck(reinitConfig)

        // Initialize the bootstrap
        bootstrap = reprintErrors { Bootstrap() }

        // Initialize the autostart in the background
        CoroutineScope(Dispatchers.IO + SupervisorJob())
            .launch { initAutoStart(appName, autostart ?: Bootstrap.config.application.autoStart) }

        // Start MDNS responder service
        multicastDNS()

        // Start the server and keep the update service to close it later
        var updateService: UpdateService? = null
        // The update service is only known once the server hands it over; if the close callback
        // runs before that, nothing is closed.
        startServer(
            { updateService = it },
            { updateService?.close() }
        ).start(true)
    }
}
