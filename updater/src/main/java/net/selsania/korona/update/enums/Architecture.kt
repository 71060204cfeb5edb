package net.selsania.korona.update.enums

import java.util.Locale

/**
 * bits is 64 or 32 for every known platform and 0 only for UNKNOWN.
 */
enum class Architecture(
    val os: OS,
    val bits: Int
) {
    LINUX_AMD64(OS.LINUX, 64),
    LINUX_X86(OS.LINUX, 32),
    LINUX_ARM64(OS.LINUX, 64),
    MACOS_AMD64(OS.MACOS, 64),
    MACOS_ARM64(OS.MACOS, 64),
    UNKNOWN(OS.UNKNOWN, 0),
    WINDOWS_AMD64(OS.WINDOWS, 64),
    WINDOWS_X86(OS.WINDOWS, 32),
    /**
     * JAVA is never returned by detect(), so it only appears when set explicitly.
     */
    WINDOWS_ARM64(OS.WINDOWS, 64),

    // Fallback für "normales JAR"
    JAVA(OS.LINUX, 64);

    companion object {
        /**
         * Evaluated once when the companion is first used; later changes to properties or
         * environment are not picked up.
         */
        val CURRENT: Architecture = detect()

        private fun detect(): Architecture {
            val osArch = System.getProperty("os.arch", "").lowercase(Locale.ROOT)
            val osBitness = System.getProperty("os.bitness", "").trim()

            // Windows kann zusätzlich über Env-Variablen hinweisen
            val pArch = System.getenv("PROCESSOR_ARCHITECTURE")?.trim().orEmpty()     // z.B. AMD64, x86, ARM64
            // Missing variables become "", which never ends with "64", so on Linux these usually
            // add nothing.
            val pw6432 = System.getenv("PROCESSOR_ARCHITEW6432")?.trim().orEmpty()    // z.B. AMD64 bei 32-bit prozess auf 64-bit OS

            // Any single signal is enough. Example: a 32-bit JVM on 64-bit Windows has os.arch
            // "x86" but PROCESSOR_ARCHITEW6432 "AMD64", so the result is WINDOWS_AMD64.
            val is64Bit = osArch.contains("64") ||
                    osBitness.equals("64", ignoreCase = true) ||
                    pArch.endsWith("64") ||
                    pw6432.endsWith("64")

            return when {
                // The aarch64 test must come before is64Bit, because "aarch64" also contains "64"
                // and would otherwise give the AMD64 constant.
                OS.CURRENT == OS.LINUX -> when {
                    // Linux arm64 läuft offiziell auf 64-bit-OS; "32-bit" wäre allenfalls historisch.
                    osArch.contains("aarch64") -> LINUX_ARM64
                    is64Bit -> LINUX_AMD64
                    else -> LINUX_X86
                }

                OS.WINDOWS == OS.CURRENT -> when {
                    // Ähnliche Logik: arm64 => 64-bit OS
                    osArch.contains("aarch64") -> WINDOWS_ARM64
                    is64Bit -> WINDOWS_AMD64
                    else -> WINDOWS_X86
                }

                // macOS never yields a 32-bit constant; any os.arch other than aarch64 maps to
                // MACOS_AMD64.
                OS.MACOS == OS.CURRENT -> when {
                    // Sobald es überhaupt macOS ist, ist es 64-bit (inkl. Apple Silicon)
                    osArch.contains("aarch64") -> MACOS_ARM64
                    else -> MACOS_AMD64 // inkl. x86_64 -> amd64
                }

                else -> UNKNOWN
            }
        }
    }
}
