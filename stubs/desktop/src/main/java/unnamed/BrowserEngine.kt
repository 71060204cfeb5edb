/*
 * Stand-in for the browser engine that KCEF starts (a Chromium bundle that KCEF downloads at its
 * first start and that no package registry serves for both x86 and Arm). It takes the settings
 * that BrowserInit hands to KCEF, creates the cache folder and reports the engine ready at once,
 * so every window opens; web views have no engine behind them.
 */
package unnamed

import java.io.File
import org.cef.callback.CefCommandLine

object BrowserEngine {
    open class AppHandler {
        open fun onBeforeCommandLineProcessing(process_type: String?, command_line: CefCommandLine?) {}
    }

    class Settings {
        var cachePath: String? = null
    }

    class Progress {
        internal var initialized: () -> Unit = {}

        fun onInitialized(block: () -> Unit) {
            initialized = block
        }
    }

    class Builder {
        internal var installDir: File? = null
        internal val settings = Settings()
        internal val progress = Progress()

        fun appHandler(handler: AppHandler) {}

        fun installDir(dir: File) {
            installDir = dir
        }

        fun progress(block: Progress.() -> Unit) = progress.block()

        fun settings(block: Settings.() -> Unit) = settings.block()
    }

    fun init(builder: Builder.() -> Unit, onError: (Throwable?) -> Unit, onRestartRequired: () -> Unit) {
        val engine = Builder().apply(builder)
        try {
            engine.settings.cachePath?.let { File(it).mkdirs() }
            engine.progress.initialized()
        } catch (e: SecurityException) {
            onError(e)
        }
    }

    fun disposeBlocking() {}
}
