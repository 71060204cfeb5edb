/*
 * Writes a single file or a whole directory tree into a ZipOutputStream that the caller supplies.
 * zipFiles checks the source first, then either writes one file entry or recurses through the
 * directory. Each directory adds its own 'name/' entry and passes that prefix down, so children
 * get paths such as data/sub/a.txt. The stream is never closed here; finishing it is left to the
 * caller.
 */
package net.selsania.korona.updater.shared.utils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

private const val BUFFER_SIZE = 2048

@Throws(IllegalArgumentException::class)
fun zipFiles(zipOut: ZipOutputStream, sourceFile: File) {
    if (!sourceFile.exists())
        throw IllegalArgumentException("Source file (${sourceFile.absolutePath}) does not exist!")

    if (!sourceFile.isDirectory && !sourceFile.canRead())
        throw IllegalArgumentException("Source file (${sourceFile.absolutePath}) cannot be read!")

    if (sourceFile.isDirectory)
        // The empty prefix makes the source directory's own name the top-level folder in the
        // archive.
        processDirectoryEntries(zipOut, sourceFile, "")
    else
        writeFileToZip(zipOut, sourceFile, "")
}

private fun processDirectoryEntries(
    zipOut: ZipOutputStream,
    directory: File,
    parentPath: String
) {
    // Backslashes become '/' because ZIP entry names use forward slashes, and the trailing '/'
    // marks the entry as a directory.
    val entryPath = "$parentPath${directory.name}/".replace('\\', '/')
    // listFiles returns null on an I/O error, and that case is treated like an empty directory.
    val files = directory.listFiles() ?: emptyArray()

    when {
        // An empty directory still gets its 'name/' entry so it reappears on extraction; the other
        // branch writes the same entry and then recurses into the children.
        files.isEmpty() -> {
            LOG.debug("Adding ZIP empty directory entry: {}", entryPath)

            val entry = ZipEntry(entryPath).apply {
                time = directory.lastModified()
            }
            zipOut.putNextEntry(entry)
            zipOut.closeEntry()
        }

        else -> {
            LOG.debug("Adding ZIP directory entry: {}", entryPath)

            val entry = ZipEntry(entryPath).apply {
                time = directory.lastModified()
            }
            zipOut.putNextEntry(entry)
            zipOut.closeEntry()

            files.forEach { file ->
                when {
                    file.isDirectory -> processDirectoryEntries(zipOut, file, entryPath)
                    else -> writeFileToZip(zipOut, file, entryPath)
                }
            }
        }
    }
}

private fun writeFileToZip(
    zipOut: ZipOutputStream,
    file: File,
    parentPath: String
) {
    val entryPath = "$parentPath${file.name}".replace('\\', '/')

    FileInputStream(file).use { fis ->
        BufferedInputStream(fis, BUFFER_SIZE).use { origin ->
            LOG.debug("Adding ZIP file entry: {}", entryPath)

            val entry = ZipEntry(entryPath).apply {
                time = file.lastModified()
                // Time and size are taken from the file before any bytes are read, and they become
                // the entry's recorded timestamp and length.
                size = file.length()
            }
            zipOut.putNextEntry(entry)

            var count: Int
            val data = ByteArray(BUFFER_SIZE)
            // read returns -1 at the end of the file, and count holds each chunk's length, at most
            // BUFFER_SIZE bytes.
            while (origin.read(data).also { count = it } != -1) {
                zipOut.write(data, 0, count)
            }

            zipOut.closeEntry()
        }
    }
}
