/*
 * Starts the desktop application. It picks a shared storage directory, falling back to the working
 * directory, chooses the log level and sets up loggers once. It then creates remembered state for
 * the browser, the on-screen keyboard and the key handlers, and hands it to PosWindow, whose
 * content renders App inside the keyboard controller.
 */
package net.selsania.korona.pos.next.scoClient

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.window.application
import ca.gosyer.appdirs.AppDirs
import ch.qos.logback.classic.Level
import dev.datlag.kcef.KCEFBrowser
import io.github.aakira.napier.Napier
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import net.selsania.korona.pos.next.shared.components.CustomOskController
import net.selsania.korona.pos.next.shared.utils.DevModeConfig
import net.selsania.korona.pos.next.shared.utils.logoImagePainter
import unnamed.PosWindow
import unnamed.SLF4JAntilog
import unnamed.initializeLoggers

fun main(args: Array<String>) = application {
    val dir = AppDirs {
        appName = AppIdentifier.name
        appAuthor = "Example Vendor"
        extras = arrayOf("1.0.0")
    }.sharedDir
    // A failure is only logged, once the logger is set up below, so startup continues.
    val createDirError = runCatching { Files.createDirectories(Paths.get(dir)) }.exceptionOrNull()

    // If the shared directory still does not exist, "." is used, which is the path named in the
    // error message below.
    val storageDir = if (Files.exists(Paths.get(dir))) dir else "."
    File(storageDir).mkdirs()
    // A "debug" file in the storage directory enables debug logging
    val logLevel = Path.of(storageDir).resolve("debug").takeIf {
        Files.exists(it)
    }?.let { Level.DEBUG } ?: Level.INFO
    // Kept in remember so logger setup and the startup message run only on the first composition
    // of the application block.
    remember {
    initializeLoggers(storageDir, logLevel)

    Napier.base(SLF4JAntilog())
    createDirError?.let {
        Napier.e("Failed to create directory ${dir}, using ${Paths.get(".").toAbsolutePath()}", it)
    }
    Napier.i("Starting up ${AppIdentifier.name} v1.9.1")
    }

    val browserWindow = remember { mutableStateOf<KCEFBrowser?>(null) }

    val showOsk = remember { mutableStateOf(false) }

    val keyEventHandlers = remember { mutableStateOf(emptyList<(KeyEvent) -> Boolean>()) }

    // Uncaught exceptions from any thread are logged through Napier rather than lost.
    Thread.setDefaultUncaughtExceptionHandler { thread, e ->
        Napier.e("Uncaught exception in thread ${thread.name}: ${e.message}.", e)
    }

    val keyboardKeyEventHandler = remember { KeyboardKeyEventHandler(browserWindow) }

    // Dev mode is on only when an argument equals "--dev" exactly. The template path is the text
    // after the first "=", so "--devTemplatePath=/t" gives "/t", and without that argument it is
    // null.
    val devModeConfig = args.find { it == "--dev" }?.let {
        DevModeConfig(args.find { it.startsWith("--devTemplatePath=") }?.substringAfter("="))
    }

    PosWindow(
        this,
        storageDir,
        AppIdentifier.name,
        logoImagePainter(),
        keyEventHandlers,
    ) { resultStorageDir, desktopScreen, servers ->
        CustomOskController(showOsk) {
            // App and keyboardKeyEventHandler share the same browserWindow state, and App also
            // gets the showOsk flag that CustomOskController reads.
            App(resultStorageDir, true, devModeConfig, servers, desktopScreen, keyEventHandlers, keyboardKeyEventHandler, browserWindow, showOsk)
        }
    }
}
