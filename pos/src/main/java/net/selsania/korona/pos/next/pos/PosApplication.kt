/*
 * Builds the desktop POS application content. It picks a working directory (a shared
 * per-application directory when installed, otherwise the current directory), makes sure it and
 * its client and server subdirectories exist, and starts logging into the client directory.
 * Compose key events are rerouted to an embedded browser when one is held in browserWindow;
 * otherwise they are reposted to the current AWT focus owner. The window, the on-screen keyboard
 * controller and App are then composed, with the browser and OSK states passed down to App.
 */
package net.selsania.korona.pos.next.pos

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.window.ApplicationScope

import ca.gosyer.appdirs.AppDirs

import ch.qos.logback.classic.Level

import dev.datlag.kcef.KCEFBrowser

import io.github.aakira.napier.Napier

import java.awt.EventQueue
import java.awt.KeyboardFocusManager
import java.awt.Toolkit
import java.nio.file.Paths

import kotlin.io.path.absolutePathString
import kotlin.io.path.createDirectories
import kotlin.io.path.exists

import net.selsania.korona.pos.next.pos.views.posView.isInstalled
import net.selsania.korona.pos.next.posClient.AppIdentifier
import net.selsania.korona.pos.next.shared.components.CustomOskController
import net.selsania.korona.pos.next.shared.utils.logoImagePainter
import net.selsania.korona.pos.next.shared.utils.PlatformType
import net.selsania.korona.pos.next.shared.utils.platformType

import unnamed.SLF4JAntilog
import unnamed.PosWindow
import unnamed.initializeLoggers

internal object PosApplication {
    val appContent: @Composable ApplicationScope.() -> Unit = {
        AppIdentifier.name = "KORONA.pos-next POS"

        val workingDir =
            if (isInstalled()) {
                // When installed, the working directory is the shared directory that AppDirs
                // derives from the app name, author and extras.
                AppDirs {
                    appName = AppIdentifier.name
                    appAuthor = "Example Vendor"
                    extras = arrayOf("1.0.0")
                }.sharedDir
            } else {
                "./"
            }

        val workingDirPath =
            Paths.get(workingDir).apply {
                // Each directory is created only if it is missing, and createDirectories also
                // creates any missing parents.
                if (!exists()) {
                    createDirectories()
                }
                // The resolved child paths are thrown away, so the outer apply still yields the
                // root path; its client subdirectory later holds the logs and the window storage.
                resolve("client").apply {
                    if (!exists()) {
                        createDirectories()
                    }
                }
                resolve("server").apply {
                    if (!exists()) {
                        createDirectories()
                    }
                }
            }

        val loggingDir = workingDirPath.resolve("client").absolutePathString()

        // a "debug" entry in the working directory switches on debug logging
        val logFilter =
            if (workingDirPath.resolve("debug").exists()) {
                Level.DEBUG
            } else {
                Level.INFO
            }

        remember {
        // Because this runs inside remember, the loggers are set up only on the first composition.
        // Napier is routed to SLF4J before the startup message is logged, so that message reaches
        // the log files.
        initializeLoggers(loggingDir, logFilter)
        Napier.base(SLF4JAntilog())

        Napier.i("Starting up ${AppIdentifier.name} v1.9.1")
        }

        val keyEvents = mutableStateOf<List<(KeyEvent) -> Boolean>>(emptyList())
        val browserWindow = remember { mutableStateOf<KCEFBrowser?>(null) }
        val osk =
            remember {
                // The on-screen keyboard starts hidden; CustomOskController and App share this
                // flag.
                mutableStateOf<Boolean>(false)
            }
        val keyboardKeyEventHandler: (KeyEvent) -> Boolean = { composeKeyEvent ->
            val browserWindowVal = browserWindow.value
            val awtEvent = composeKeyEvent.awtEventOrNull
            val focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().focusOwner
            if (awtEvent == null) {
                // idk, just discard event
                false
            } else if (browserWindowVal != null) {
                // The event is forwarded on the AWT event thread with the browser component as its
                // source, and the browser then takes focus. Returning true marks the Compose event
                // as consumed.
                EventQueue.invokeLater {
                    awtEvent.setSource(browserWindowVal.uiComponent)
                    if (platformType == PlatformType.LINUX) {
                        // On Linux, the AWT key code is replaced with the native code of the
                        // Compose key before the browser receives it.
                        awtEvent.keyCode = composeKeyEvent.key.nativeKeyCode
                    }
                    browserWindowVal.sendKeyEvent(awtEvent)
                    browserWindowVal.setFocus(true)
                }
                true
            } else if (focusOwner != null) {
                // With no browser, the same AWT event is retargeted to the focus owner and queued
                // on the system event queue for later dispatch.
                val awtToolkit = Toolkit.getDefaultToolkit()
                val awtQueue = awtToolkit.getSystemEventQueue()
                awtEvent.setSource(focusOwner)
                awtQueue.postEvent(awtEvent)
                true
            } else {
                // With neither a browser nor a focus owner, the event is still reported as
                // handled, so it is dropped.
                true
            }
        }

        PosWindow(
            applicationScope = this,
            windowTitle = AppIdentifier.name,
            storageDir = workingDirPath.resolve("client").absolutePathString(),
            windowIcon = logoImagePainter(),
            keyEventHandlers = keyEvents,
        ) { _, desktopScreen, _ ->
            CustomOskController(osk) {
                // App gets the root working path rather than the client directory. Setting
                // browserWindow through App switches the key routing above to the browser.
                App(
                    isDesktop = true,
                    keyboardKeyEventHandler = keyboardKeyEventHandler,
                    desktopScreen = desktopScreen,
                    workingDir = workingDirPath.absolutePathString(),
                    browserWindow = browserWindow,
                    showOsk = osk
                )
            }
        }
    }
}
