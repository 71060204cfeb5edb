/*
 * Stand-in for the Kotlin-Multiplatform-AppDirs library (ca.gosyer.appdirs; not served here):
 * the folders a desktop program keeps its data in, by the usual convention of each system.
 * Only the members the programs call are here.
 */
package ca.gosyer.appdirs

import java.nio.file.Paths

class AppDirsConfig {
    var appName: String = ""
    var appAuthor: String = ""
    var extras: Array<String> = emptyArray()
}

class AppDirs(config: AppDirsConfig.() -> Unit) {
    private val settings = AppDirsConfig().apply(config)

    /** The folder that all users of the machine share: /srv/<app>/<extras…> on Linux. */
    val sharedDir: String
        get() {
            val os = System.getProperty("os.name").lowercase()
            val base = when {
                os.contains("win") -> Paths.get(System.getenv("ALLUSERSPROFILE") ?: "C:\\ProgramData", settings.appAuthor, settings.appName)
                os.contains("mac") -> Paths.get("/Users/Shared", settings.appName)
                else -> Paths.get("/srv", settings.appName)
            }
            return settings.extras.fold(base) { path, extra -> path.resolve(extra) }.toString()
        }
}
