/*
 * Downloads one file described by a DownloadCommand from the update proxy, checks its SHA-256
 * checksum and installs it under basePath, either by moving it into place or by unpacking it as a
 * zip or tar archive. The target is validated against ctx.appBaseDir first, and a non-archive
 * download can be skipped early when an existing file already matches. The body is streamed into a
 * temp file, then the checksum is verified, the file is moved or unpacked, and permissions are
 * optionally set. Each expected error is logged and returned as a Result.failure with a short
 * message, and the finally block removes the temp file.
 */
package net.selsania.korona.updater.shared.utils

import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.contentLength
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readRemaining

import java.io.File
import java.nio.file.Files
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermissions
import java.time.Instant
import java.util.concurrent.CancellationException

import kotlin.io.path.inputStream

import kotlinx.io.readByteArray

import net.selsania.korona.update.serviceproxycommunication.proxy.DownloadCommand
import net.selsania.korona.updater.shared.client.httpClientDownloader
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.processors.OverUsableDiskSpaceException
import net.selsania.korona.updater.shared.processors.checkUsableDiskSpace

import org.apache.commons.codec.digest.DigestUtils
import org.apache.commons.compress.compressors.CompressorException

/**
 * Returns Result.success(null) both when the command is skipped and when it completes, so callers
 * cannot tell the two apart from the result alone.
 */
suspend fun DownloadCommand.download(basePath: Path, ctx: UpdateServiceExecutionContext, skipExistingFile: Boolean): Result<Unit?> {
    val cmd = this
    // The containment check uses the target resolved against ctx.appBaseDir, while the file itself
    // is written under basePath.
    val path: Path = ctx.appBaseDir.resolve(cmd.target)
    if(path.isNotChildOf(ctx.appBaseDir)) {
        "Invalid path target! -> ${cmd.target}".let { LOG.error(it); return Result.failure(Exception(it)) }
    }
    val target: Path = basePath.resolve(cmd.target)
    // The existing-file shortcut applies only to plain downloads, because for archives the target
    // is not the file that ends up on disk.
    if(!cmd.unzip) {
        if (Files.exists(target) && Files.isRegularFile(target)) {
            LOG.debug("Checking existing file checksum against download checksum : ${target.toAbsolutePath()}")
            @Suppress("BlockingMethodInNonBlockingContext")
            val currentFileChecksum: String = target.inputStream().use { inputStream -> DigestUtils.sha256Hex(inputStream) }
            // sha256Hex returns lowercase hex and the comparison is case-sensitive, so a command
            // checksum written in uppercase never matches and the file is downloaded again.
            if (currentFileChecksum.equals(cmd.checksum, false)) {
                LOG.debug("Files have identical checksums, skipping file download command: {}!", cmd.commandId)
                return Result.success(null)
            } else if(skipExistingFile && !cmd.overwrite) {
                LOG.debug("Skip existing file on update without overwrite, skipping file download command: {}!", cmd.commandId)
                return Result.success(null)
            }
        }
    }
    // use closes the HTTP client once the block returns, including on the early returns inside it.
    return httpClientDownloader(ctx).use {
        var tmpCreated: File? = null
        try {
            // The suffix keeps the last path segment of the target. The finally block removes the
            // temp file if it is never moved, e.g. after a checksum mismatch.
            val tmpFile = File.createTempFile("ku-", "-" + cmd.target.substringAfterLast("/"))
            tmpCreated = tmpFile
            val tmp = tmpFile.toPath()
            // The URL reuses the proxy's scheme, host and port, with port -1 mapped to null so the
            // scheme default applies. Its path has any trailing "/auth" removed before
            // "/file/<fileId>" is appended, e.g. "/api/auth" becomes "/api/file/42". Inside
            // execute, the disk-space check receives 0 when the response has no Content-Length.
            it.prepareGet {
                method = HttpMethod.Get
                val originProxyUrl = ctx.resolveCurrentUpdateProxyUrl()
                url(
                    originProxyUrl.toURI().scheme,
                    originProxyUrl.host,
                    originProxyUrl.port.let { if (it != -1) it else null },
                    originProxyUrl.path?.removeSuffix("/auth") + "/file/" + cmd.fileId)
            }.execute { httpResponse ->
                checkUsableDiskSpace(httpResponse.contentLength() ?: 0L, basePath.toFile().usableSpace, cmd.unzip)
                // Because lastProgress starts at the current time, the first chunk usually logs
                // progress. Each log then pushes the next allowed log 6000 ms ahead.
                var lastProgress = Instant.now()
                val channel: ByteReadChannel = httpResponse.body()
                // The loop reads packets of up to DEFAULT_BUFFER_SIZE bytes until the channel
                // closes. Each packet is drained and its bytes are appended to the temp file, so
                // the file length is the running byte total.
                while (!channel.isClosedForRead) {
                    val packet = channel.readRemaining(DEFAULT_BUFFER_SIZE.toLong())
                    while (!packet.exhausted()) {
                        val bytes = packet.readByteArray()
                        @Suppress("BlockingMethodInNonBlockingContext")
                        tmpFile.appendBytes(bytes)
                        val bytesSentTotal = tmpFile.length()
                        val contentLength = httpResponse.contentLength() ?: 0L
                        // progress is logged at most every 6 seconds
                        if (lastProgress.isBefore(Instant.now())) {
                            lastProgress = Instant.now().plusMillis(6000)
                            LOG.trace("Downloaded: {} of {} bytes.", bytesSentTotal, contentLength)
                        }
                    }
                }
                LOG.debug(
                    "Download file headers: {}", httpResponse.headers.entries()
                )
            }
            LOG.debug("Finished download to tmp file: ${tmp.toAbsolutePath()}")
            // The checksum is computed over the whole temp file after the stream is done, not over
            // the bytes as they arrive.
            val actualChecksum: String = tmpFile.inputStream().use { inputStream -> DigestUtils.sha256Hex(inputStream) }
            LOG.debug("SHA256 checksum (${cmd.checksum}) of remote file: ${cmd.target}")
            LOG.debug("SHA256 checksum ($actualChecksum) of actual file: ${tmp.toAbsolutePath()}")
            // Returning here leaves the temp file in place until the finally block deletes it, so
            // nothing reaches target.
            if (!actualChecksum.equals(cmd.checksum, false)) {
                "Checksum mismatch!".let { LOG.error(it); return Result.failure(Exception(it)) }
            }
            LOG.debug("Finished download to tmp file: " + tmp.toAbsolutePath().toString())
            // Creates any missing parent directories. Both the move and the unpack need
            // target.parent to exist.
            target.parent?.toFile()?.mkdirs()
            LOG.debug("MKDIR => " + target.parent.toAbsolutePath().toString())
            // An archive is unpacked into target.parent, and target itself is not created. Any
            // name ending in "zip" takes the zip path, and every other name is treated as a tar
            // with a detected compressor.
            if (cmd.unzip) {
                if (target.fileName.toString().endsWith("zip")) {
                    LOG.debug("Decompressing file => " + target.toAbsolutePath().toString())
                    try {
                        UnzipUtility().unzip(tmp, target.parent)
                        LOG.debug("UnZip finished to => " + target.toAbsolutePath().toString())
                    } catch (fe: kotlin.io.FileAlreadyExistsException) {
                        "UnZip failed! File already exists.".let { LOG.error(it, fe); return Result.failure(Exception(it)) }
                    } catch (e: Exception) {
                        "UnZip failed!".let { LOG.error(it, e); return Result.failure(Exception(it)) }
                    }
                } else {
                    try {
                        UnzipUtility().unTarAndDetectCompressorType(tmp, target.parent)
                        LOG.debug("UnTar finished to => " + target.parent.toAbsolutePath().toString())
                    } catch (fe: kotlin.io.FileAlreadyExistsException) {
                        "UnTar failed! File already exists.".let { LOG.error(it, fe); return Result.failure(Exception(it)) }
                    } catch (ce: CompressorException) {
                        "UnTar failed! Unsupported compressor.".let { LOG.error(it, ce); return Result.failure(Exception(it)) }
                    } catch (e: Throwable) {
                        "UnTar failed!".let { LOG.error(it, e); return Result.failure(Exception(it)) }
                    }
                }
            } else {
                // Without REPLACE_EXISTING, Files.move throws java.nio FileAlreadyExistsException
                // when target exists, and the outer catch turns it into the "Move failed" result.
                if (cmd.overwrite) {
                    Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING)
                } else {
                    Files.move(tmp, target)
                }
                LOG.debug("Moving file to => " + target.toAbsolutePath().toString())
            }
            // makeExecutable is nullable, so null counts as false.
            if (cmd.makeExecutable == true) {
                if (cmd.unzip) {
                    LOG.debug(
                        "Make all files in directory executable => " + target.parent.toAbsolutePath().toString()
                    )
                    // For archives, every file in the extraction directory is made executable,
                    // including files that were already there.
                    target.parent.setAllExecutable()
                } else {
                    LOG.debug("Make file executable => " + target.toAbsolutePath().toString())
                    try {
                        // rwxrwxr-x gives owner and group full access and everyone else read and
                        // execute.
                        Files.setPosixFilePermissions(target, PosixFilePermissions.fromString("rwxrwxr-x"))
                    } catch(e: Exception) {
                        // failure to set permissions is ignored
                    }
                }
            }
            LOG.debug("Successfully finished file download command: {}!", cmd.commandId)
            // This value is the result of the use block and therefore of the whole function.
            Result.success(null)
        } catch (fe: FileAlreadyExistsException) {
            "Move failed! File ${cmd.target} already exists.".let { LOG.error(it, fe); Result.failure(Exception(it)) }
        } catch (oe: OverUsableDiskSpaceException) {
            "File ${cmd.target} size is greater than usable disk space!".let { LOG.error(it); Result.failure(Exception(it)) }
        } catch (re: ResponseException) {
            "HTTP Response status was ${re.response.status}!".let { LOG.error(it); Result.failure(Exception(it)) }
        } catch (ce: CancellationException) {
            "DLProgressError: CancellationException".let { LOG.error(it, ce); Result.failure(Exception(it)) }
        } catch (e: Throwable) {
            "DLProgressError: Unknown exception!".let { LOG.error(it, e); Result.failure(Exception(it)) }
        } finally {
            // After a successful move the temp path no longer exists and delete does nothing.
            // After unpacking or any failure, it removes the downloaded temp file.
            tmpCreated?.delete()
        }
    }
}
