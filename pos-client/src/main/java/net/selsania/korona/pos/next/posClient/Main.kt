/*
 * Starts the desktop POS client: picks a storage directory, sets up logging there and opens the
 * main window with the app inside an on-screen-keyboard controller. The storage directory and log
 * level are worked out first, because logger setup needs both. Two states are shared by the key
 * handler, the keyboard controller and the app: the open browser, if any, and whether the
 * on-screen keyboard shows. Key events from the app go to the browser while one is set, otherwise
 * to the focused AWT component.
 */
package net.selsania.korona.pos.next.posClient

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.window.application

import ca.gosyer.appdirs.AppDirs

import ch.qos.logback.classic.Level

import dev.datlag.kcef.KCEFBrowser

import io.github.aakira.napier.Napier

import java.awt.EventQueue
import java.awt.KeyboardFocusManager
import java.awt.Toolkit
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

import kotlin.io.path.exists

import net.selsania.korona.pos.next.shared.components.CustomOskController
import net.selsania.korona.pos.next.shared.utils.PlatformType
import net.selsania.korona.pos.next.shared.utils.platformType
import net.selsania.korona.pos.next.shared.utils.logoImagePainter

import unnamed.PosWindow
import unnamed.SLF4JAntilog
import unnamed.initializeLoggers

/**
 * This starts the actual app
 */
fun main() {
    application {
        val conf = AppDirs {
            appName = AppIdentifier.name
            appAuthor = "Example Vendor"
            extras = arrayOf("1.0.0")
        }.sharedDir
        // Any failure is kept rather than thrown, so startup goes on and the error is logged once
        // the logger exists.
        val createDirError = runCatching { Files.createDirectories(Paths.get(conf)) }.exceptionOrNull()
        // If the shared directory still does not exist, the process working directory "." is used
        // instead.
        val storageDir = if (Files.exists(Paths.get(conf))) conf else "."
        File(storageDir).mkdirs()
        val debugPath = Path.of(storageDir).resolve("debug")
        // A file or folder named "debug" in the storage directory switches logging from INFO to
        // DEBUG.
        val logLevel = if (debugPath.exists()) Level.DEBUG else Level.INFO
        // Wrapped in remember so the loggers are set up and the startup lines logged once, not on
        // every recomposition.
        remember {
        initializeLoggers(storageDir, logLevel)
        Napier.base(SLF4JAntilog())
        createDirError?.let { e ->
            Napier.e("Failed to create directory $conf, using ${Paths.get(".").toAbsolutePath()}", e)
        }
        Napier.i("Starting up ${AppIdentifier.name} v1.7.0")
        }

        // Null means no browser is open; the key handler reads this at event time, so it follows
        // later changes.
        val browserWindow = remember { mutableStateOf<KCEFBrowser?>(null) }

        val showOsk = remember { mutableStateOf(false) }

        // Forwards key events to the browser if one is open, otherwise to the focused component
        val keyboardKeyEventHandler = remember {
            { event: KeyEvent ->
                val browserWindowValue = browserWindow.value
                // Only events backed by an AWT event can be forwarded; any others are left alone.
                val awtEvent = event.awtEventOrNull
                if (awtEvent != null) {
                    val currentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                        .focusOwner
                    if (browserWindowValue != null) {
                        // Runs later on the AWT event thread; the source is reset so the browser
                        // component takes the event as its own.
                        EventQueue.invokeLater {
                            awtEvent.source = browserWindowValue.uiComponent
                            // On Linux the AWT key code is replaced with the Compose native key
                            // code before sending.
                            if (platformType == PlatformType.LINUX) {
                                awtEvent.keyCode = event.key.nativeKeyCode
                            }
                            browserWindowValue.sendKeyEvent(
                                awtEvent
                            )
                            browserWindowValue.setFocus(true)
                        }
                    } else if (currentFocusOwner != null) {
                        // The event is posted again with the focus owner as its source, so normal
                        // AWT dispatch delivers it.
                        Toolkit.getDefaultToolkit().systemEventQueue.postEvent(
                            awtEvent.also { ev -> ev.source = currentFocusOwner })
                    }
                }
                // True marks the event handled whenever an AWT event exists, even if neither
                // target was present.
                awtEvent != null
            }
        }

        // The window hands back the storage directory and servers the app runs with, which may
        // differ from storageDir.
        PosWindow(
            applicationScope = this,
            storageDir = storageDir,
            windowTitle = AppIdentifier.name,
            windowIcon = logoImagePainter(),
        ) { resultStorageDir, desktopScreen, servers ->
            CustomOskController(
                showOsk = showOsk,
                content = {
                    App(
                        isDesktop = true,
                        storageDir = resultStorageDir,
                        desktopScreen = desktopScreen,
                        servers = servers,
                        keyboardKeyEventHandler = keyboardKeyEventHandler,
                        browserWindow = browserWindow,
                        showOsk = showOsk,
                    )
                }
            )
        }
    }
}
