/*
 * Extracts every entry of a zip file under a destination directory, creating that directory first
 * if needed. Each entry's path is resolved canonically and checked to stay inside the directory
 * before anything is written. Directory entries become folders, and file entries are streamed out
 * by extractFile.
 */
package net.selsania.korona.pos.next.print.next.utils

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile

internal object UnzipUtils {
    private const val BUFFER_SIZE = 4096

    fun unzip(zipFilePath: File, destDirectory: String) {
        val unzipDir = File(destDirectory)
        if (!unzipDir.exists()) {
            unzipDir.mkdirs()
        }

        ZipFile(zipFilePath).use { zipFile ->
            val entries = zipFile.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                // Entries are handled in archive order, so an entry that fails the check throws
                // after earlier ones are already on disk.
                zipFile.getInputStream(entry).use { inputStream ->
                    val filePath = destDirectory + File.separator + entry.name
                    // Reject entries that would end up outside the target directory
                    val destCanonical = unzipDir.canonicalPath
                    val entryCanonical = File(filePath).canonicalPath
                    // Appending the separator stops a sibling such as /out/data2 from passing for
                    // /out/data; equality admits an entry that resolves to the directory itself.
                    if (entryCanonical != destCanonical && !entryCanonical.startsWith(destCanonical + File.separator)) {
                        throw IOException("Entry is outside of the target directory: ${entry.name}")
                    }
                    if (!entry.isDirectory) {
                        extractFile(inputStream, filePath)
                    } else {
                        val dir = File(filePath)
                        dir.mkdirs()
                    }
                }
            }
        }
    }

    private fun extractFile(inputStream: InputStream, destFilePath: String) {
        val file = File(destFilePath)
        val parentDir = file.parentFile
        // Parent folders are created here because a file entry may come before its directory entry
        // or without one.
        parentDir.mkdirs()

        // FileOutputStream replaces any existing file at that path.
        BufferedOutputStream(FileOutputStream(file)).use { bos ->

            val bytesIn = ByteArray(BUFFER_SIZE)
            // read returns -1 at the end of the entry; only the bytes actually read are written.
            var read = inputStream.read(bytesIn)
            while (read != -1) {
                bos.write(bytesIn, 0, read)
                read = inputStream.read(bytesIn)
            }
        }
    }
}
