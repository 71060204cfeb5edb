/*
 * Sends BeanShell code to a local POS process over a plain TCP socket on localhost, port 9000 by
 * default. executePosBeanShell streams a whole script and swallows failures, while
 * executePosBeanShellMacro sends one runMacro call and lets connection errors propagate.
 */
package net.selsania.korona.updater.shared.utils

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import net.selsania.korona.update.enums.OS

fun executePosBeanShell(script: InputStream, port: Int = 9000) {
    var socket: Socket? = null
    try {
        socket = Socket("localhost", port)
        val outPutStream = socket.getOutputStream()

        if (OS.CURRENT == OS.WINDOWS) {
            Thread.sleep(2000L)
        }

        transferStream(script, outPutStream)

    } catch (t: Throwable) {
        // Errors are only logged, and the close step below still runs.
        LOG.warn("Failed to get POS name from bean shell!")
    }

    try {
        socket?.close()
        script.close()
    } catch (ioe: IOException) {
        LOG.error("Failed to close bean shell socket connection!", ioe)
    }
}

@Throws(IOException::class)
fun executePosBeanShellMacro(macros: List<Int>, port: Int = 9000) {
    Socket("localhost", port).use { socket ->
        val commonMacroCode = "runMacro(\"${macros.joinToString(";")}\");\n"
        LOG.debug("Execute macro code: $commonMacroCode")

        if (OS.CURRENT == OS.WINDOWS) {
            Thread.sleep(2000L)
        }

        val outputStream = socket.getOutputStream()
        outputStream.write(commonMacroCode.toByteArray())
    }
}

private fun transferStream(inputStream: InputStream, outPutStream: OutputStream) {
    val readBytes = ByteArray(1024)
    var read: Int

    while ((inputStream.read(readBytes).also { read = it }) != -1) {
        // Writes only the bytes read, since the last chunk may fill less than the 1024-byte
        // buffer.
        outPutStream.write(readBytes, 0, read)
    }
}
