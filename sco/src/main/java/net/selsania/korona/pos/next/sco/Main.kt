/*
 * Starts the self-checkout desktop application. It chooses a storage directory (the shared per-app
 * directory when installed, otherwise the working directory) and makes sure it and its "client"
 * and "server" subdirectories exist. It then sets up logging once, builds state held across
 * recompositions, reads dev-mode flags from the command line, and opens a PosWindow whose content
 * is App wrapped in the on-screen keyboard controller.
 */
package net.selsania.korona.pos.next.sco

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.window.application

import ca.gosyer.appdirs.AppDirs
import ca.gosyer.appdirs.AppDirsConfig

import ch.qos.logback.classic.Level
import dev.datlag.kcef.KCEFBrowser

import io.github.aakira.napier.Napier

import java.nio.file.Files
import java.nio.file.Paths

import net.selsania.korona.pos.next.sco.views.scoView.isInstalled
import net.selsania.korona.pos.next.scoClient.AppIdentifier
import net.selsania.korona.pos.next.scoClient.KeyboardKeyEventHandler
import net.selsania.korona.pos.next.shared.components.CustomOskController
import net.selsania.korona.pos.next.shared.utils.DevModeConfig
import net.selsania.korona.pos.next.shared.utils.logoImagePainter

import unnamed.PosWindow
import unnamed.SLF4JAntilog
import unnamed.initializeLoggers

fun main(args: Array<String>) = application {
    AppIdentifier.name = "KORONA.pos-next SCO"
    val storageDir = Paths.get(
        if (isInstalled()) {
            // The config lambda is remembered so AppDirs gets the same instance on every
            // recomposition.
            val appDirsConfig: AppDirsConfig.() -> Unit =
                remember {
                    {
                        appName = AppIdentifier.name
                        appAuthor = "Example Vendor"
                        extras = arrayOf("1.0.0")
                    }
                }
            AppDirs(appDirsConfig).sharedDir
        } else {
            "./"
        }
    )
    // createDirectories also creates missing parents, so each exists check only skips work that is
    // already done.
    if (!Files.exists(storageDir)) {
        Files.createDirectories(storageDir)
    }
    val logDir = storageDir.resolve("client")
    if (!Files.exists(logDir)) {
        Files.createDirectories(logDir)
    }
    val serverDir = storageDir.resolve("server")
    if (!Files.exists(serverDir)) {
        Files.createDirectories(serverDir)
    }
    // a "debug" marker file in the storage directory enables debug logging
    remember {
    // Wrapped in remember so the loggers and the Napier base are set up once, not again on each
    // recomposition.
    initializeLoggers(
        logWorkingDir = logDir.toAbsolutePath().toString(),
        newLogLevel = if (Files.exists(storageDir.resolve("debug"))) {
            Level.DEBUG
        } else {
            Level.INFO
        }
    )
    Napier.base(SLF4JAntilog())
    Napier.i("Starting up ${AppIdentifier.name} v1.7.0")
    }
    // The same MutableState goes to both PosWindow and App, so handlers that App puts in the list
    // are seen by the window.
    val keyEventHandlers = remember { mutableStateOf(emptyList<(KeyEvent) -> Boolean>()) }
    val browserWindow: MutableState<KCEFBrowser?> = remember { mutableStateOf(null) }
    val showOsk = remember { mutableStateOf(false) }
    // The handler holds the browserWindow state, which stays null until App stores a KCEFBrowser
    // in it.
    val keyboardKeyEventHandler = remember { KeyboardKeyEventHandler(browserWindow) }
    // Dev mode needs an exact "--dev" argument; "--devTemplatePath=/t" then gives templatePath
    // "/t", and without it templatePath is null.
    val devModeConfig = if (args.firstOrNull { it == "--dev" } != null) {
        DevModeConfig(
            templatePath = args.firstOrNull { it.startsWith("--devTemplatePath=") }
                ?.substringAfter("=")
        )
    } else {
        null
    }
    PosWindow(
        applicationScope = this,
        storageDir = logDir.toAbsolutePath().toString(),
        windowTitle = AppIdentifier.name,
        windowIcon = logoImagePainter(),
        keyEventHandlers = keyEventHandlers,
    ) { _, desktopScreen, _ ->
        CustomOskController(showOsk) {
            App(
                isDesktop = true,
                devModeConfig = devModeConfig,
                keyboardKeyEventHandler = keyboardKeyEventHandler,
                desktopScreen = desktopScreen,
                workingDir = storageDir.toAbsolutePath().toString(),
                browserWindow = browserWindow,
                keyEventHandlers = keyEventHandlers,
                showOsk = showOsk,
            )
        }
    }
}
