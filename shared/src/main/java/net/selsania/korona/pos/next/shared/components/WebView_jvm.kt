/*
 * Sets up a KCEF browser for desktop use and manages its optional developer tools.
 * platformWebViewFactoryParam hooks the client so context menus open empty and focus is refused
 * unless requested. enablePlatformDevMode opens a DevTools window and, when a template path is
 * set, starts a watcher that calls recomposeBrowser on file changes. Both are kept in file-level
 * vars, which platformDispose uses to cancel the watcher, close the window and then dispose the
 * browser.
 */
package net.selsania.korona.pos.next.shared.components

import com.multiplatform.webview.web.WebViewFactoryParam
import dev.datlag.kcef.KCEFBrowser
import java.awt.BorderLayout
import java.awt.Dimension
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardWatchEventKinds
import javax.swing.JFrame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import net.selsania.korona.pos.next.shared.utils.DevModeConfig
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefContextMenuParams
import org.cef.callback.CefMenuModel
import org.cef.handler.CefContextMenuHandlerAdapter
import org.cef.handler.CefFocusHandler
import org.cef.handler.CefFocusHandlerAdapter

/**
 * Shared between enablePlatformDevMode and platformDispose; it stays null unless dev mode was
 * enabled, so dispose then skips the DevTools teardown.
 */
private var devToolsDialog: JFrame? = null
private var fileSystemWatcherJob: Job? = null

fun platformWebViewFactoryParam(factory: WebViewFactoryParam, focus: Boolean): WebViewFactoryParam {
    factory.client.addContextMenuHandler(object: CefContextMenuHandlerAdapter() {
        override fun onBeforeContextMenu(browser: CefBrowser?, frame: CefFrame?, params: CefContextMenuParams?, model: CefMenuModel) {
            // Emptying the model before it is shown leaves no entries, so a right-click offers
            // nothing.
            model.clear()
        }
    })
    factory.client.addFocusHandler(object: CefFocusHandlerAdapter() {
        override fun onSetFocus(browser: CefBrowser?, source: CefFocusHandler.FocusSource?): Boolean {
            // In JCEF, returning true cancels the focus change, so with focus false the browser is
            // refused focus here.
            return !focus
        }
    })
    return factory
}

fun enablePlatformDevMode(devModeConfig: DevModeConfig, webView: KCEFBrowser, recomposeBrowser: () -> Unit) {
    CoroutineScope(Dispatchers.IO).launch {
        devToolsDialog = JFrame()
        // For example, templatePath "/pos/tpl" gives "SCO DevTools (/pos/tpl)", and a null path
        // gives plain "SCO DevTools".
        devToolsDialog?.title = "SCO DevTools${devModeConfig.templatePath?.let { " ($it)" } ?: ""}"
        devToolsDialog?.layout = BorderLayout()
        devToolsDialog?.setSize(800, 600)
        webView.devTools.uiComponent.preferredSize = Dimension(800, 600)
        devToolsDialog?.add(webView.devTools.uiComponent)
        devToolsDialog?.isVisible = true

        // Watch every directory below the template path and recompose the browser on any change
        devModeConfig.templatePath?.let { templatePath ->
            fileSystemWatcherJob = CoroutineScope(Dispatchers.IO).launch {
                val watchService = FileSystems.getDefault().newWatchService()
                // The service is closed once the job completes, also after a cancel has interrupted
                // take() below.
                coroutineContext[Job]?.invokeOnCompletion { watchService.close() }
                // Only directories that exist when this walk runs are registered, each for create,
                // modify and delete events.
                Files.walk(Paths.get(devModeConfig.templatePath)).use { paths ->
                    paths
                        .filter { Files.isDirectory(it) }
                        .forEach { path ->
                            path.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE)
                        }
                }
                while (true) {
                    // Blocks this IO thread until a registered directory reports events; a cancel
                    // interrupts the wait.
                    val watchKey = runInterruptible { watchService.take() }
                    // recomposeBrowser runs once per event, so a change that reports three events
                    // recomposes three times.
                    watchKey.pollEvents().forEach { _ ->
                        recomposeBrowser()
                    }
                    // Without reset, the key is not returned to the ready state and its directory
                    // reports no further events.
                    watchKey.reset()
                }
            }
        }
    }
}

fun platformDispose(param: KCEFBrowser) {
    fileSystemWatcherJob?.cancel()
    devToolsDialog?.let {
        param.devTools.stopLoad()
        param.devTools.setCloseAllowed()
        // Closes the DevTools browser before its window is disposed and before the owning browser
        // is disposed below.
        param.devTools.close(true)
        (it as JFrame).dispose()
        devToolsDialog = null
    }
    param.dispose()
}
