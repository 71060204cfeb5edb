/*
 * Builds the desktop window for the point-of-sale app and hosts the caller's content inside it. A
 * saved screen-mode state picks floating, fullscreen or kiosk window settings on each
 * recomposition, and the caller gets that same state so it can switch modes. Inside BrowserInit,
 * an NsdService is registered as an mDNS listener once per composition, and its server list is
 * passed to the content with the storage directory. Closing the window exits the application.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowDecoration
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.rememberWindowState

import io.github.aakira.napier.Napier

import java.awt.Dimension
import java.net.InetAddress

import javax.jmdns.JmDNS

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.withContext

import net.selsania.korona.pos.next.shared.theme.DesktopScreenSize
import net.selsania.korona.pos.next.shared.utils.PlatformType
import net.selsania.korona.pos.next.shared.utils.platformType
import net.selsania.korona.pos.next.sharedPos.views.Server

/**
 * The default key handler list holds one handler that returns false, so no key is consumed unless
 * the caller supplies handlers.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun PosWindow(
    applicationScope: ApplicationScope,
    storageDir: String,
    windowTitle: String,
    windowIcon: Painter,
    keyEventHandlers: MutableState<List<(KeyEvent) -> Boolean>> = mutableStateOf(listOf { _ -> false }),
    content: @Composable (String, MutableState<DesktopScreenSize>, SnapshotStateList<Server>) -> Unit
) {
    // Starts in WINDOW mode, and rememberSaveable keeps the chosen mode across recomposition and
    // saved-state restoration.
    val desktopScreen = rememberSaveable { mutableStateOf(DesktopScreenSize.WINDOW) }

    val windowState = rememberWindowState(width = 1000.dp, height = 600.dp)
    // Initial decoration is undecorated with 10 dp on Windows, where NextMenuBar is drawn in
    // window mode, and the system default elsewhere.
    var decoration: WindowDecoration =
        if (platformType == PlatformType.WINDOWS) WindowDecoration.Undecorated(10.dp) else WindowDecoration.SystemDefault
    // Keyed on applicationScope so the window keeps the same close callback until the scope
    // changes.
    val onCloseRequest = remember(applicationScope) { applicationScope::exitApplication }
    // Every handler sees the event; it counts as consumed if any handler consumed it
    val onKeyEvent = remember(keyEventHandlers) {
        { keyEvent: KeyEvent ->
            var ret = false
            keyEventHandlers.value.forEach {
                if (it(keyEvent)) {
                    ret = true
                }
            }
            ret
        }
    }

    Window(
        onCloseRequest = onCloseRequest,
        state = windowState,
        title = windowTitle,
        icon = windowIcon,
        decoration = decoration,
        onKeyEvent = onKeyEvent,
    ) {
        // Re-evaluated whenever desktopScreen.value changes, so writing the mode reapplies these
        // window properties. Kiosk differs from fullscreen only in being always on top.
        when (desktopScreen.value) {
            DesktopScreenSize.WINDOW -> {
                if (platformType == PlatformType.WINDOWS) NextMenuBar(windowTitle, window)

                decoration = WindowDecoration.SystemDefault
                window.isResizable = true
                window.placement = WindowPlacement.Floating
                window.isAlwaysOnTop = false
            }
            DesktopScreenSize.FULLSCREEN -> {
                decoration = WindowDecoration.Undecorated(10.dp)
                window.isResizable = false
                window.placement = WindowPlacement.Fullscreen
                window.isAlwaysOnTop = false
            }
            DesktopScreenSize.KIOSK -> {
                decoration = WindowDecoration.Undecorated(10.dp)
                window.isResizable = false
                window.placement = WindowPlacement.Fullscreen
                window.isAlwaysOnTop = true
            }
        }
        // Applied in every mode: at least 600 wide and 800 tall.
        window.minimumSize = Dimension(600, 800)
        BrowserInit(storageDir) {
            val servers = remember { mutableStateListOf<Server>() }
            // Kept in remembered state so the listener registered below and the servers handed to
            // content belong to the same instance.
            val nsdService = remember { mutableStateOf(NsdService(servers)) }
            // One mDNS instance per composition, created off the UI thread and closed when the
            // composition leaves.
            LaunchedEffect(Unit) {
                var jmdns: JmDNS? = null
                try {
                    withContext(Dispatchers.IO) {
                        try {
                            // If creation or registration throws, the error is only logged and the
                            // content still runs, just without discovery.
                            jmdns = JmDNS.create(InetAddress.getLocalHost())
                            jmdns?.addServiceListener("_http._tcp.local.", nsdService.value)
                        } catch (e: Exception) {
                            Napier.e("jmdns error", e)
                        }
                    }
                    // Suspends until the composition leaves, and the cancellation then runs the
                    // finally block.
                    awaitCancellation()
                } finally {
                    // NonCancellable lets close finish on the IO dispatcher even though the
                    // coroutine is already cancelled. Nothing is closed if creation failed.
                    withContext(NonCancellable + Dispatchers.IO) { jmdns?.close() }
                }
            }

            content(storageDir, desktopScreen, nsdService.value.servers)
        }
    }
}
