@file:JvmName("PrintNextRendererKt")

package net.selsania.korona.pos.next.print.next

import kotlin.io.copyTo
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Overwrites this file and closes only the output stream; the caller owns the input stream.
 * Returns this file for chaining.
 */
internal fun File.copyInputStreamToFile(inputStream: InputStream): File {
    FileOutputStream(this).use { fileOut -> inputStream.copyTo(fileOut) }
    return this
}
