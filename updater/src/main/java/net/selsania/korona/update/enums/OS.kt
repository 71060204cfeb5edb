/*
 * Detects the host OS once from the lowercased os.name property and caches it in CURRENT; names
 * that match nothing give UNKNOWN.
 */
package net.selsania.korona.update.enums

import java.util.Locale

enum class OS {
    LINUX, MACOS, UNKNOWN, WINDOWS;

    companion object {
        val CURRENT: OS = fromJvm()
        private fun fromJvm(): OS {
            val osName = System.getProperty("os.name", "").lowercase(Locale.ROOT);
            // The first matching substring decides, so the checks below run in their listed order.
            return when {
                osName.contains("win") -> WINDOWS
                osName.contains("linux") -> LINUX
                osName.contains("mac") || osName.contains("osx") -> MACOS
                else -> UNKNOWN
            }
        }
    }
}
