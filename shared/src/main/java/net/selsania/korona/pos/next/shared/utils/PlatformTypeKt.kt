/*
 * Detects the host OS once by substring matching on the lowercased os.name property. A missing
 * property or an unmatched name gives UNKNOWN.
 */
@file:JvmName("PlatformTypeKt")

package net.selsania.korona.pos.next.shared.utils

val platformType: PlatformType = System.getProperty("os.name")
    ?.lowercase()
    ?.let {
        when {
            "windows" in it -> PlatformType.WINDOWS
            "linux" in it -> PlatformType.LINUX
            "mac" in it -> PlatformType.MACOS
            else -> PlatformType.UNKNOWN
        }
    } ?: PlatformType.UNKNOWN
