/*
 * Downloads a file from the update proxy by its id into a temporary file and checks its SHA-256
 * against the command. It then either moves the file to a target under the application base
 * directory or extracts it as a zip or tar archive into the target's parent directory. process
 * stores the command when asked, guards the target path, opens a download client and turns each
 * exception into a progress error. downloadFile does the work and answers true, false or null. On
 * true the follow-up commands run; on true or false the stored command is deleted, while null and
 * the early path checks leave it stored.
 */
package net.selsania.korona.updater.shared.processors

import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.jvm.javaio.copyTo
import java.io.File
import java.io.FileInputStream
import java.math.BigDecimal
import java.nio.file.CopyOption
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermissions
import java.util.concurrent.CancellationException
import kotlin.io.FileAlreadyExistsException
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.absolutePathString
import kotlin.io.path.deleteRecursively
import kotlin.reflect.KClass
import net.selsania.korona.update.Progress
import net.selsania.korona.update.enums.CommandProcessingState
import net.selsania.korona.update.serviceproxycommunication.proxy.DownloadCommand
import net.selsania.korona.update.serviceproxycommunication.proxy.ProxyMessage
import net.selsania.korona.update.serviceproxycommunication.service.ProgressUpdate
import net.selsania.korona.updater.shared.client.httpClientDownloader
import net.selsania.korona.updater.shared.db.entities.CommandTable
import net.selsania.korona.updater.shared.events.processProxyMessage
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.UnzipUtility
import net.selsania.korona.updater.shared.utils.isNotChildOf
import net.selsania.korona.updater.shared.utils.isVitalPOSPath
import net.selsania.korona.updater.shared.utils.sendProgressError
import net.selsania.korona.updater.shared.utils.sendServiceMessage
import net.selsania.korona.updater.shared.utils.setAllExecutable
import org.apache.commons.codec.digest.DigestUtils
import org.apache.commons.compress.compressors.CompressorException

/**
 * Throws [OverUsableDiskSpaceException], if not enough free space is available.
 */
@Suppress("unused")
@Throws(OverUsableDiskSpaceException::class)
fun checkUsableDiskSpace(
    contentLength: Long,
    usableDiskSpace: Long,
    isCompressed: Boolean,
    marginSpace: Long = 2097152000L,
) {

    LOG.debug("checkUsableDiskSpace(contentLength=$contentLength, usableDiskSpace=$usableDiskSpace, isCompressed=$isCompressed)")

    // A negative value on either side is rejected outright.
    if (usableDiskSpace < 0L || contentLength < 0L) {
        throw OverUsableDiskSpaceException()
    }

    // Compressed content needs three times its size free and at least marginSpace free overall.
    // For example, 1,000 bytes compressed with 2,500 usable throws, because 3,000 > 2,500.
    if (isCompressed) {
        if ((contentLength * 3) > usableDiskSpace || usableDiskSpace < marginSpace) {
            throw OverUsableDiskSpaceException()
        }
    } else {
        // Plain content needs its own size plus marginSpace free.
        if ((contentLength + marginSpace) > usableDiskSpace) {
            throw OverUsableDiskSpaceException()
        }
    }
}

class FileDownloadProcessor(override val cmdKClass: KClass<DownloadCommand> = DownloadCommand::class) :
    IProxyMessageProcessor<DownloadCommand> {
    override suspend fun process(
        cmd: DownloadCommand,
        ctx: UpdateServiceExecutionContext,
        ws: DefaultClientWebSocketSession,
        saveForRetry: Boolean
    ) {
        // The record is saved before any check. It is deleted at the end only when the use block
        // finishes normally or is left through return@use.
        if (saveForRetry) {
            CommandTable.toDao(cmd).save()
        }

        val path = ctx.appBaseDir.resolve(cmd.target)
        // A target resolving outside appBaseDir only gets a log line. No progress error is sent,
        // and a saved command stays stored.
        if (path.isNotChildOf(ctx.appBaseDir)) {
            LOG.error("Invalid path target! -> ${cmd.target}")
            return
        }
        val targetPath = ctx.appBaseDir.resolve(cmd.target)
        // Without overwrite, an existing file or directory at the target ends the command with a
        // progress error before anything is downloaded. A saved command stays stored.
        if (Files.exists(targetPath) && !cmd.overwrite) {
            sendProgressError(
                ws,
                "Target path exists, but no overwrite option was set!",
                cmd,
                true
            )
            return
        }
        // use closes the download client when the block ends, including on the return in the null
        // case.
        httpClientDownloader(ctx).use { client ->
            val success = try {
                downloadFile(client, cmd, ctx, ws, targetPath)
            } catch (ex: java.nio.file.FileAlreadyExistsException) {
                LOG.error("Move failed! File already exists.", ex)
                sendProgressError(ws, "Move failed! File already exists.", cmd, true)
                false
            } catch (ex: OverUsableDiskSpaceException) {
                LOG.error("File ${cmd.target} size is greater than usable disk space!")
                sendProgressError(ws, "File size greater usable disk space!", cmd, true)
                false
            } catch (ex: ResponseException) {
                LOG.error("HTTP Response status was ${ex.response.status}!")
                sendProgressError(
                    ws,
                    "HTTP Response status was ${ex.response.status}!",
                    cmd,
                    true
                )
                false
            } catch (ex: CancellationException) {
                LOG.error("DLProgressError: CancellationException", ex)
                sendProgressError(ws, "Cancellation exception!", cmd, true)
                false
            } catch (ex: Throwable) {
                // Catching Throwable also covers Errors. The requester only sees the exception's
                // simple class name.
                LOG.error("DLProgressError: Unknown exception!", ex)
                sendProgressError(ws, "${ex::class.simpleName}!", cmd, true)
                false
            }
            // Stop processing without removing the stored command
            if (success == null) {
                return
            }
            // false leaves only the use block. This skips the follow-ups but still reaches the
            // delete below.
            if (!success) {
                return@use
            }
            // Follow-ups run only after a successful download, one at a time in list order. Each
            // is cast to ProxyMessage and sent back through the general message dispatcher with
            // the same session and context.
            cmd.followUpCommands?.forEach {
                processProxyMessage(
                    ws,
                    it as ProxyMessage,
                    ctx,
                    true,
                    false
                )
            }
        }
        // Reached after success or after a reported failure; it removes the record saved for
        // retry.
        CommandTable.toDao(cmd).delete()
    }

    /**
     * Returns true on success, false after a reported failure and null when processing
     * has to stop without removing the stored command.
     */
    @OptIn(ExperimentalPathApi::class)
    private suspend fun downloadFile(
        client: HttpClient,
        cmd: DownloadCommand,
        ctx: UpdateServiceExecutionContext,
        ws: DefaultClientWebSocketSession,
        targetPath: Path
    ): Boolean? {
        // The suffix keeps the last path segment of the target, e.g. "a/b/app.zip" gives
        // "ku-<random>-app.zip". The file is deleted when this function returns or throws;
        // deleteOnExit remains as a backstop.
        val tmpFile = File.createTempFile("ku-", "-${cmd.target.substringAfterLast("/")}")
        val tmp = tmpFile.toPath()
        tmpFile.deleteOnExit()
        try {

        val updateProxyUrl = ctx.resolveCurrentUpdateProxyUrl()
        val scheme = updateProxyUrl.toURI().scheme
        val host = updateProxyUrl.host
        val port = updateProxyUrl.port
        val proxyPath = updateProxyUrl.path

        // Get content
        val statement = client.prepareGet {
            url(
                scheme = scheme,
                host = host,
                port = if (port == -1) null else port,
                path = "${proxyPath?.removeSuffix("/auth")}/file/${cmd.fileId}",
            )
        }
        // execute keeps the response usable only inside this block, so the whole body is copied to
        // the temporary file here.
        statement.execute { response ->
            // Stream the response body into the temporary file
            tmpFile.outputStream().use { output -> response.bodyAsChannel().copyTo(output) }
        }

        LOG.debug("Finished download to tmp file: ${tmp.absolutePathString()}")
        // DigestUtils returns lowercase hex, and the comparison is a plain string match, so
        // cmd.checksum must be lowercase hex to pass. A mismatch is reported and returns false,
        // which deletes the stored command.
        val cs = FileInputStream(tmpFile).use { DigestUtils.sha256Hex(it) }
        LOG.debug("SHA256 checksum (${cmd.checksum}) of remote file: ${cmd.target}")
        LOG.debug("SHA256 checksum (${cs}) of actual file: ${tmp.absolutePathString()}")
        if (cs != cmd.checksum) {
            LOG.error("Checksum mismatch!")
            sendProgressError(ws, "Checksum mismatch!", cmd, true)
            return false
        }

        LOG.debug("Finished download to tmp file: ${tmp.absolutePathString()}")

        // unzip is nullable; only true selects extraction, while null or false moves the single
        // file.
        if (cmd.unzip == true) {
            // With overwrite, an existing extraction directory (the target's parent) is first
            // deleted recursively. If isVitalPOSPath flags that directory, nothing is touched and
            // the command fails instead.
            if (Files.exists(targetPath.parent) && Files.isDirectory(targetPath.parent) && cmd.overwrite) {
                if (targetPath.parent.isVitalPOSPath(ctx)) {
                    LOG.error("Can not delete/overwrite target path! Path `{}` is vital to POS installation!", targetPath.parent)
                    sendProgressError(ws, "Can not delete/overwrite target path! Path `${targetPath.parent}` is vital to POS installation.", cmd, true)
                    return false
                }
                targetPath.parent?.deleteRecursively()
                // createIfNotExists acts on the parent of its receiver, so this call ensures that
                // the directory above the extraction directory exists.
                targetPath.parent.createIfNotExists()
            }
            // Unzip zip file or tar-gz
            if (targetPath.fileName.toString().endsWith("zip")) {
                LOG.debug("Decompressing file => ${targetPath.absolutePathString()}")
                try {
                    UnzipUtility().unzip(
                        tmp,
                        targetPath.parent,
                    )
                    LOG.debug("UnZip finished to => ${targetPath.parent.absolutePathString()}")
                } catch (ex: FileAlreadyExistsException) {
                    LOG.error("UnZip failed! File already exists.", ex)
                    sendProgressError(
                        ws,
                        "UnZip failed! File already exists.",
                        cmd,
                        true
                    )
                    return false
                } catch (ex: Exception) {
                    LOG.error("UnZip failed!", ex)
                    sendProgressError(ws, "UnZip failed!", cmd, true)
                    return false
                }
            } else {
                try {

                    UnzipUtility().unTarAndDetectCompressorType(
                        tmp,
                        targetPath.parent,
                    )
                    LOG.debug("UnTar finished to => ${targetPath.parent.absolutePathString()}")
                } catch (ex: FileAlreadyExistsException) {
                    LOG.error("UnTarGz failed! File already exists.", ex)
                    sendProgressError(ws, "UnTarGz failed! File already exists.", cmd, true)
                    return false
                } catch (cx: CompressorException) {
                    LOG.error("UnTarGz failed! Unsupported compressor.", cx)
                    sendProgressError(
                        ws,
                        "UnTarGz failed! Unsupported compressor ${cx.message}.",
                        cmd,
                        true
                    )
                    // An unsupported compressor returns null. process then returns at once, and a
                    // command saved for retry stays stored.
                    return null
                } catch (ex: Throwable) {
                    LOG.error("UnTarGz failed!", ex)
                    sendProgressError(ws, "UnTarGz failed!", cmd, true)
                    return false
                }
            }
        } else {
            // Creates the target's missing parent directories, then moves the temporary file
            // there. Without overwrite, an existing target makes Files.move throw
            // java.nio.file.FileAlreadyExistsException, which process reports.
            targetPath.createIfNotExists()
            val options: Array<CopyOption> =
                if (cmd.overwrite) arrayOf(StandardCopyOption.REPLACE_EXISTING) else arrayOf()
            Files.move(tmp, targetPath, *options)
            LOG.debug("Moving file to => ${targetPath.absolutePathString()}")
        }
        // makeExecutable is nullable like unzip. For an archive, every file under the extraction
        // directory is changed; for a single file, only the target is.
        if (cmd.makeExecutable == true) {
            if (cmd.unzip == true) {
                LOG.debug("Make all files in directory executable => ${targetPath.parent.absolutePathString()}")
                targetPath.parent.setAllExecutable()
            } else {
                LOG.debug("Make file executable => ${targetPath.absolutePathString()}")
                try {
                    // rwxrwxr-x gives owner and group full rights and gives others read and
                    // execute. File systems without POSIX attributes throw here, and any exception
                    // is swallowed, so the download still counts as successful.
                    Files.setPosixFilePermissions(
                        targetPath,
                        PosixFilePermissions.fromString("rwxrwxr-x")
                    )
                } catch (e: Exception) {
                }
            }
        }

        try {
            // The final SUCCESS update carries progress one of one and the command's ccId. Only a
            // CancellationException is swallowed; any other exception reaches process and is
            // reported as a failure, although the file is already in place.
            ws.sendServiceMessage(
                ProgressUpdate(
                    cmd.commandId,
                    CommandProcessingState.SUCCESS,
                    Progress(BigDecimal.ONE, BigDecimal.ONE),
                    "Finished",
                    cmd.ccId
                )
            )
        } catch (e: CancellationException) {
            // A cancelled success notification does not fail the download
        }
        LOG.debug("Successfully finished file download command: {}!", cmd.commandId)
        return true
        } finally {
            // Runs on every exit from the function. After a successful Files.move the temporary
            // path no longer exists, and delete simply returns false.
            tmpFile.delete()
        }
    }

    /**
     * Creates all missing directories above the receiver, not the receiver itself.
     */
    private fun Path.createIfNotExists() {
        parent?.toFile()?.mkdirs()
        LOG.debug("MKDIR => ${parent.absolutePathString()}")
    }
}
