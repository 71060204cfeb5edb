/*
 * Carries out a proxy command that deletes, moves or unpacks a file under the application base
 * directory, and reports the outcome over the websocket session. AlterFileProcessor may first
 * store the command in CommandTable. It then checks that target and moveTo resolve inside
 * ctx.appBaseDir, and either deletes the target or moves it and, when unzip is set, extracts it
 * beside itself with UnzipUtility. Success or error messages go back through ws. Follow-up
 * commands are dispatched through processProxyMessage only after a successful run, and the stored
 * row is deleted once control reaches the end.
 */
package net.selsania.korona.updater.shared.processors

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import java.nio.file.CopyOption
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.io.FileAlreadyExistsException
import kotlin.io.deleteRecursively
import kotlin.io.path.exists
import kotlin.io.path.moveTo
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.selsania.korona.update.serviceproxycommunication.proxy.AlterFileCommand
import net.selsania.korona.updater.shared.db.entities.CommandTable
import net.selsania.korona.updater.shared.events.processProxyMessage
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.UnzipUtility
import net.selsania.korona.updater.shared.utils.isNotChildOf
import net.selsania.korona.updater.shared.utils.sendProgressError
import net.selsania.korona.updater.shared.utils.sendProgressSuccess
import org.apache.commons.compress.compressors.CompressorException

/**
 * cmdKClass exposes the handled command type and defaults to AlterFileCommand::class.
 */
class AlterFileProcessor(override val cmdKClass: KClass<AlterFileCommand> = AlterFileCommand::class) :
        IProxyMessageProcessor<AlterFileCommand> {

    override suspend fun process(
        cmd: AlterFileCommand, ctx: UpdateServiceExecutionContext, ws: DefaultClientWebSocketSession,
        saveForRetry: Boolean
    ) {
        // When saveForRetry is true, the command is stored before any work, so it outlives a
        // failure part way through; the row is deleted at the end of process.
        if (saveForRetry) {
            CommandTable.toDao(cmd).save()
        }
        // The finally block reads success. It is set only after the success message is sent, so
        // any early return or caught exception leaves it false and skips the follow-ups.
        var success = false
        try {
            try {
                val path = ctx.appBaseDir.resolve(cmd.target)
                // A target that isNotChildOf reports as outside appBaseDir ends the command with a
                // log entry only; ws receives no progress message.
                if (path.isNotChildOf(ctx.appBaseDir)) {
                    LOG.error("Invalid path target! -> ${cmd.target}")
                    return
                }
                // moveTo is checked the same way up front, so no file is touched when either path
                // is rejected.
                if (cmd.moveTo != null) {
                    val moveToPath = ctx.appBaseDir.resolve(cmd.moveTo!!)
                    if (moveToPath.isNotChildOf(ctx.appBaseDir)) {
                        LOG.error("Invalid path moveTo! -> ${cmd.moveTo}")
                        return
                    }
                }
                var targetFilePath = ctx.appBaseDir.resolve(cmd.target)
                if (!targetFilePath.exists()) {
                    LOG.error("Alter file failed! File dose not exists. -> ${targetFilePath.toAbsolutePath()}")
                    ws.sendProgressError("File dose not exists.", cmd)
                    return
                }

                // delete takes precedence over moveTo and unzip. deleteRecursively returns false
                // when any entry could not be removed, and by then some files may already be gone.
                if (cmd.delete) {
                    if (targetFilePath.toFile().deleteRecursively()) {
                        ws.sendProgressSuccess(cmd, "Deleted")
                        return
                    }
                    LOG.error("Alter file failed! Some files could not be deleted. -> ${targetFilePath.toAbsolutePath()}")
                    ws.sendProgressError("Some files could not be deleted.", cmd)
                    return
                }

                // An empty moveTo passes the earlier null check but counts here as no move.
                if (!cmd.moveTo.isNullOrEmpty()) {
                    val moveToPath = ctx.appBaseDir.resolve(cmd.moveTo!!)
                    // The destination's parent directories are created first, because a move into
                    // a missing directory fails.
                    moveToPath.parent?.toFile()?.mkdirs()
                    LOG.debug("MKDIR => {}", moveToPath.parent?.toAbsolutePath()?.toString())

                    // Without overwrite, an existing destination makes the move throw, and the
                    // catch-all handler reports it as "Unknown exception!".
                    val options = if (cmd.overwrite) arrayOf<CopyOption>(StandardCopyOption.REPLACE_EXISTING) else emptyArray()
                    targetFilePath = targetFilePath.moveTo(moveToPath, *options)

                    targetFilePath = if (cmd.overwrite) {
                        withContext(Dispatchers.IO) {
                            Files.move(targetFilePath, moveToPath, StandardCopyOption.REPLACE_EXISTING)
                        }
                    } else {
                        withContext(Dispatchers.IO) {
                            Files.move(targetFilePath, moveToPath)
                        }
                    }
                    LOG.debug("Moved file to => {}", moveToPath.toAbsolutePath().toString())
                }

                // filePath is the target's current location: the moved path when a move happened,
                // otherwise the original target.
                val filePath = targetFilePath
                filePath.parent?.toFile()?.mkdirs()
                LOG.debug("MKDIR => {}", filePath.parent.toAbsolutePath().toString())

                // Archives are extracted into the directory that holds them. Names ending in
                // "zip", such as "pkg.zip", go through unzip; any other name, such as
                // "pkg.tar.gz", goes through unTarAndDetectCompressorType.
                if (cmd.unzip) {
                    if (filePath.fileName.toString().endsWith("zip")) {
                        LOG.debug("Decompressing file => {}", filePath.toAbsolutePath().toString())
                        try {
                            val zipUtil = UnzipUtility()
                            zipUtil.unzip(filePath, filePath.parent)
                            LOG.debug("UnZip finished to => {}", filePath.toAbsolutePath().toString())
                        } catch (alreadyExists: FileAlreadyExistsException) {
                            LOG.error("UnZip failed! File already exists.", alreadyExists)
                            ws.sendProgressError("UnZip failed! File already exists.", cmd)
                            return
                        } catch (ex: Exception) {
                            LOG.error("UnZip failed!", ex)
                            ws.sendProgressError("UnZip failed!", cmd)
                            return
                        }
                    } else {
                        try {
                            val zipUtil = UnzipUtility()
                            zipUtil.unTarAndDetectCompressorType(filePath, filePath.parent)
                            LOG.debug("UnTar finished to => {}", filePath.toAbsolutePath().toString())
                        } catch (alreadyExists: FileAlreadyExistsException) {
                            LOG.error("UnTarGz failed! File already exists.", alreadyExists)
                            ws.sendProgressError("UnTarGz failed! File already exists.", cmd)
                            return
                        } catch (compressorError: CompressorException) {
                            LOG.error("UnTarGz failed! Unsupported compressor.", compressorError)
                            ws.sendProgressError("UnTarGz failed! Unsupported compressor ${compressorError.message}.", cmd)
                            return
                        } catch (ex: Exception) {
                            LOG.error("UnTarGz failed!", ex)
                            ws.sendProgressError("UnTarGz failed!", cmd)
                            return
                        }
                    }
                } else {
                    filePath.moveTo(filePath, StandardCopyOption.REPLACE_EXISTING)
                    LOG.debug("Moving file to => {}", filePath.toAbsolutePath().toString())
                }
                ws.sendProgressSuccess(cmd, "Finished")
                LOG.debug("Successfully finished alter file command: {}!", cmd.commandId)
                success = true
            } catch (ex: Throwable) {
                LOG.error("DLProgressError: Unknown exception!", ex)
                ws.sendProgressError("Unknown exception!", cmd)
            }
        } finally {
            // Follow-up commands only run once the alter command itself completed
            if (success) {
                // Follow-ups run in list order on the same ws and ctx, each dispatched with the
                // fixed flags true and false.
                cmd.followUpCommands?.forEach { subCommand ->
                    processProxyMessage(ws, subCommand, ctx, true, false)
                }
            }
        }
        // This line is reached only when control falls through the try, meaning after success or
        // after the catch-all handler. Early returns skip it, so a command saved for retry stays
        // stored in those cases.
        CommandTable.toDao(cmd).delete()
    }
}
