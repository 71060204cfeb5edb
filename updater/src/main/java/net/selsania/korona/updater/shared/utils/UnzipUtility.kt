/*
 * Unpacks ZIP and tar archives into a target directory, with the tar variants reading either a
 * gzip stream or any compressor that Commons Compress can recognise from the stream's signature.
 * Each method walks the archive one entry at a time and resolves the entry name against the output
 * directory. It then passes the result through ensureInsideDirectory before creating a directory
 * or streaming the entry's bytes into a new file. Existing files are never overwritten: unzip
 * checks for them and throws, and the tar methods rely on Files.copy failing on an existing
 * target.
 */
package net.selsania.korona.updater.shared.utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.zip.ZipInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.CompressorException
import org.apache.commons.compress.compressors.CompressorStreamFactory
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream

class UnzipUtility {

    companion object {
        /**
         * Size of the copy buffer in extractFile; each read moves at most this many bytes of the
         * current entry.
         */
        private const val BUFFER_SIZE = 4096
    }

    @Throws(IOException::class, FileAlreadyExistsException::class)
    fun unzip(pathInput: Path, pathOutput: Path) {
        // Only the last level of the output path is made here, because mkdir does not create
        // missing parents.
        val destDir: File = File(pathOutput.toString())
        if (!destDir.exists()) {
            destDir.mkdir()
        }

        ZipInputStream(FileInputStream(pathInput.toString())).use { zipIn ->
            var entry = zipIn.nextEntry
            // iterates over entries in the zip file
            while (entry != null) {
                // Entry names use '/' and are joined here as strings, e.g. output /out and entry
                // lib/a.jar give /out/lib/a.jar; the check below refuses names such as ../x that
                // would leave /out.
                val filePath = "$pathOutput" + File.separator + entry.name
                val path = Paths.get(filePath)
                ensureInsideDirectory(pathOutput, path)

                // Any existing file or directory at the entry's path aborts the whole extraction,
                // and entries already written stay in place.
                if(Files.exists(path)){
                    zipIn.close()
                    throw FileAlreadyExistsException(path.toFile())
                }

                if (!entry.isDirectory) {
                    // extract the file
                    extractFile(zipIn, filePath)
                } else {
                    // if the entry is a directory, make the directory
                    val dir = File(filePath)
                    dir.mkdirs()
                }
                // closeEntry skips any unread bytes of the entry, so nextEntry starts at the
                // following header.
                zipIn.closeEntry()
                entry = zipIn.nextEntry
            }
        }
    }

    @Throws(IOException::class)
    private fun ensureInsideDirectory(baseDir: Path, target: Path) {
        // Both paths are made absolute and normalized so '..' segments are folded before
        // comparing, e.g. base /out and target /out/../etc/x become /out and /etc/x, which fails
        // the check.
        val normalizedBase = baseDir.toAbsolutePath().normalize()
        val normalizedTarget = target.toAbsolutePath().normalize()
        // Path.startsWith compares whole name elements, so /outside does not count as inside /out.
        if (!normalizedTarget.startsWith(normalizedBase)) {
            throw IOException("Archive entry is outside of the target directory: $target")
        }
    }

    /**
     * Extracts a zip file entry
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun extractFile(zipIn: ZipInputStream, filePath: String) {
        // Archives without directory entries need the entry's parent folder made here.
        File(filePath).parentFile.mkdirs()
        BufferedOutputStream(FileOutputStream(filePath)).use { bos ->
            val bytesIn = ByteArray(BUFFER_SIZE)
            // ZipInputStream.read returns -1 at the end of the current entry rather than the
            // archive, so this loop copies exactly one entry.
            var read = zipIn.read(bytesIn)
            while (read != -1) {
                bos.write(bytesIn, 0, read)
                read = zipIn.read(bytesIn)
            }
        }
    }

    @Throws(IOException::class, FileAlreadyExistsException::class)
    fun unTarGz(pathInput: Path, pathOutput: Path){
        // The gzip constructor reads the header and can throw on input that is not gzip; the raw
        // stream is closed by hand in that case, because the use block below only owns it once the
        // tar stream exists.
        val fileInput = BufferedInputStream(Files.newInputStream(pathInput))
        val gzipInput = try {
            GzipCompressorInputStream(fileInput)
        } catch (e: Exception) {
            fileInput.close()
            throw e
        }
        TarArchiveInputStream(gzipInput).use { tarArchiveInputStream ->
            var tarArchiveEntry = tarArchiveInputStream.nextEntry
            while (tarArchiveEntry != null) {
                val pathEntryOutput = pathOutput.resolve(tarArchiveEntry.getName())
                ensureInsideDirectory(pathOutput, pathEntryOutput)
                if (tarArchiveEntry.isDirectory) {
                    if (!Files.exists(pathEntryOutput)) {
                        Files.createDirectory(pathEntryOutput)
                    }
                } else {
                    // Files.copy with no options throws if the target already exists, and it reads
                    // only to the end of the current tar entry.
                    Files.copy(tarArchiveInputStream, pathEntryOutput)
                }
                tarArchiveEntry = tarArchiveInputStream.nextEntry
            }
        }
    }

    @Throws(IOException::class, FileAlreadyExistsException::class, CompressorException::class)
    fun unTarAndDetectCompressorType(pathInput: Path, pathOutput: Path){
        // Unlike unTarGz, this method creates the output directory and any missing parents first.
        pathOutput.toFile().mkdirs()
        // Detecting the compressor means peeking at the leading signature bytes, which needs mark
        // and reset; the BufferedInputStream provides them.
        val input = BufferedInputStream(Files.newInputStream(pathInput))
        val compressorInputStream = try {
            CompressorStreamFactory().createCompressorInputStream(input)
        } catch (e: Exception) {
            input.close()
            throw e
        }

        TarArchiveInputStream(compressorInputStream).use { tarArchiveInputStream ->
            var tarArchiveEntry = tarArchiveInputStream.nextEntry
            while (tarArchiveEntry != null) {
                val pathEntryOutput = pathOutput.resolve(tarArchiveEntry.getName())
                ensureInsideDirectory(pathOutput, pathEntryOutput)
                if (tarArchiveEntry.isDirectory) {
                    // The existence check matters because a directory entry can follow files
                    // inside it, whose parent folders createDirectories has already made.
                    if (!Files.exists(pathEntryOutput)) {
                        Files.createDirectory(pathEntryOutput)
                    }
                } else {
                    // Archives without directory entries need the entry's parent folder made here.
                    Files.createDirectories(pathEntryOutput.parent)
                    Files.copy(tarArchiveInputStream, pathEntryOutput)
                }
                tarArchiveEntry = tarArchiveInputStream.nextEntry
            }
        }
    }

    @Throws(IOException::class, FileAlreadyExistsException::class, CompressorException::class)
    fun unTarAndDetectCompressorType(inputStream: InputStream, pathOutput: Path){
        // The caller's stream must support mark and reset for detection to work, and it is closed
        // when the tar stream below is closed.
        val compressorInputStream = CompressorStreamFactory().createCompressorInputStream(inputStream)

        TarArchiveInputStream(compressorInputStream).use { tarArchiveInputStream ->
            var tarArchiveEntry = tarArchiveInputStream.nextEntry
            while (tarArchiveEntry != null) {
                val pathEntryOutput = pathOutput.resolve(tarArchiveEntry.getName())
                ensureInsideDirectory(pathOutput, pathEntryOutput)
                if (tarArchiveEntry.isDirectory) {
                    if (!Files.exists(pathEntryOutput)) {
                        Files.createDirectory(pathEntryOutput)
                    }
                } else {
                    // Archives without directory entries need the entry's parent folder made here.
                    Files.createDirectories(pathEntryOutput.parent)
                    Files.copy(tarArchiveInputStream, pathEntryOutput)
                }
                tarArchiveEntry = tarArchiveInputStream.nextEntry
            }
        }
    }
}
