/*
 * Runs `ldd --version` via /bin/sh and returns the first number-like token of its output as the
 * glibc version. findGLibCVersion starts the process with stderr merged into stdout, readStream
 * collects the lines, and getVersion picks the token; any failure is logged and yields null.
 */
package net.selsania.korona.updater.shared.utils

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.regex.Pattern
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Shared by the utility functions across this package.
 */
val LOG: Logger = LoggerFactory.getLogger("UpdateServiceCommon")
val AuditLOG: Logger = LoggerFactory.getLogger("CCCAudit")

@Throws(IOException::class)
fun findGLibCVersion(): String? {
    return try {
        val process = ProcessBuilder()
            .command(listOf("/bin/sh", "-c", "ldd --version"))
            .redirectErrorStream(true)
            .start()

        val stream: InputStream = process.inputStream
        val str = readStream(stream).toString()

        return getVersion(str)
    } catch (e: Exception) {
        LOG.warn("Failed to find GLibC version! -> {}", e.message)
        null
    }
}

@Throws(IOException::class)
private fun readStream(iStream: InputStream): StringBuilder {
    val builder = StringBuilder()
    BufferedReader(InputStreamReader(iStream)).use { reader ->
        var line: String?
        while ((reader.readLine().also { line = it }) != null) {
            builder.append(line).append(System.lineSeparator())
        }
    }

    return builder
}

private fun getVersion(input: String): String? {
    // First match wins: output starting "ldd (GNU libc) 2.31" gives "2.31", and text with no
    // digits gives null.
    val pattern = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+")
    val matcher = pattern.matcher(input)

    return if (matcher.find()) {
        matcher.group()
    } else {
        null
    }
}
