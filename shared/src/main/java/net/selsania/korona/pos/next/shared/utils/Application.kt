/*
 * Process-level helpers: one registers or removes the app for automatic launch on desktop
 * platforms through AutoLaunch, the other ends the JVM.
 */
package net.selsania.korona.pos.next.shared.utils

import io.github.vinceglb.autolaunch.AutoLaunch

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun switchKioskMode(enabled: Boolean, applicationInfo: ApplicationInfo): Result<Unit> {
    when (platformType) {
        PlatformType.WINDOWS, PlatformType.LINUX, PlatformType.MACOS -> {
            // Runs detached on the IO dispatcher, so the returned success only confirms a
            // supported platform, not that the change has finished.
            CoroutineScope(Dispatchers.IO).launch {
                val autoLaunch = AutoLaunch(applicationInfo.name)
                if (enabled) {
                    // Checking the current state first makes repeated calls with the same flag
                    // no-ops.
                    if (!autoLaunch.isEnabled())
                        autoLaunch.enable()
                } else {
                    if (autoLaunch.isEnabled())
                        autoLaunch.disable()
                }
            }

            return Result.success(Unit)
        }
        PlatformType.UNKNOWN -> return Result.failure(NotImplementedError("Platform not supported"))
    }
}
fun exitApplication() {
        exitProcess(0)
}
