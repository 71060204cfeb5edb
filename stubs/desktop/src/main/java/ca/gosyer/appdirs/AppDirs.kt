/*
 * Stand-in for the AppDirs library (ca.gosyer:kotlin-multiplatform-appdirs), which no registry
 * here serves: the per-platform data folders of an application, as the library's conventions name
 * them (XDG on Linux, AppData on Windows, Application Support on macOS).
 */
package ca.gosyer.appdirs

import java.io.File

class AppDirsConfig {
    var appName: String? = null
    var appAuthor: String? = null
    var extras: Array<String> = emptyArray()
}

class AppDirs(config: AppDirsConfig.() -> Unit) {
    private val config = AppDirsConfig().apply(config)

    private val os = System.getProperty("os.name").lowercase()

    private fun path(base: String, withAuthor: Boolean): String =
        (listOf(base) + listOfNotNull(if (withAuthor) config.appAuthor else null, config.appName) + config.extras)
            .joinToString(File.separator)

    /** The folder shared by all users of the machine. */
    val sharedDir: String
        get() = when {
            os.startsWith("windows") -> path(System.getenv("ALLUSERSPROFILE") ?: "C:\\ProgramData", true)
            os.startsWith("mac") -> path("/Library/Application Support", false)
            else -> path("/var/lib", false)
        }

    /** The current user's data folder. */
    val userDataDir: String
        get() = when {
            os.startsWith("windows") -> path(System.getenv("LOCALAPPDATA") ?: System.getProperty("user.home"), true)
            os.startsWith("mac") -> path(System.getProperty("user.home") + "/Library/Application Support", false)
            else -> path(System.getenv("XDG_DATA_HOME") ?: (System.getProperty("user.home") + "/.local/share"), false)
        }
}
