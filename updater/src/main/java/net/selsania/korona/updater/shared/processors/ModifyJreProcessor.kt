/*
 * Handles a command to activate or delete one installed Java runtime, chosen by version from the
 * installed-runtimes record under the app base directory. Activation points a "jdk" entry in the
 * base directory at that runtime. On Linux and macOS it replaces "jdk" with a symbolic link. On
 * Windows it copies the runtime to "jdk" when "jdk" is absent and writes current_jdk.ini naming
 * the runtime. Outcomes go back over the websocket as progress success or error messages, and when
 * no step returns early a fresh PosInfo service message follows. Any thrown exception ends as a
 * progress error naming the exception class, and any other throwable ends as "Unknown Error!".
 */
package net.selsania.korona.updater.shared.processors

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions
import kotlin.reflect.KClass
import net.selsania.korona.update.InstalledJREs
import net.selsania.korona.update.enums.JREActions
import net.selsania.korona.update.enums.OS
import net.selsania.korona.update.serviceproxycommunication.proxy.Command
import net.selsania.korona.update.serviceproxycommunication.proxy.ModifyJRECommand
import net.selsania.korona.update.serviceproxycommunication.service.PosInfo
import net.selsania.korona.update.serviceproxycommunication.service.ServiceMessage
import net.selsania.korona.updater.shared.meta.IProxyMessageProcessor
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.read
import net.selsania.korona.updater.shared.utils.sendProgressError
import net.selsania.korona.updater.shared.utils.sendProgressSuccess
import net.selsania.korona.updater.shared.utils.sendServiceMessage

/**
 * Reports an activation outcome both to the log and to the websocket. The command is passed to the
 * shared progress helpers as a Command, and errors are sent with withProgress = false.
 */
private suspend fun sendSuccessOrError(ws: DefaultClientWebSocketSession, success: Boolean, cmd: ModifyJRECommand, matchingJrePath: Path) {
    val command = cmd as Command
    if (success) {
        sendProgressSuccess(ws, command, "Activated")
        LOG.debug("Successfully activated JRE: {}! -> {}", cmd.version, matchingJrePath)
    } else {
        val error = "Failed to activate JRE: ${cmd.version}!"
        LOG.error("$error -> $matchingJrePath")
        sendProgressError(ws, message = error, command = command, withProgress = false)
    }
}

/**
 * Gives every entry under the path, the root included, the mode rwxrwxr-x: full access for owner
 * and group, read and execute for others. The walk and Files.setPosixFilePermissions both follow
 * symbolic links. Any exception stops the walk and is swallowed, so on a file system without POSIX
 * attributes the caller simply carries on.
 */
private fun setJdkExecPermissions(destinationPath: Path) {
    try {
        val permissions = PosixFilePermissions.fromString("rwxrwxr-x")
        destinationPath.toFile().walk().forEach {
            Files.setPosixFilePermissions(it.toPath(), permissions)
        }
    } catch (ex: Exception) {
        // ignore
    }
}

/**
 * Overwrites current_jdk.ini with one relative path built only from the runtime's directory name.
 * For example, a runtime at base/.jres/jdk-17 yields ".jres/jdk-17".
 */
private fun createPosCurrentJdkFilePointingTo(target: Path, ctx: UpdateServiceExecutionContext) {
    val current = ctx.appBaseDir.resolve("current_jdk.ini")
    Files.newOutputStream(current).bufferedWriter().use {
        it.write(".jres/${target.fileName}")
    }
}

/**
 * cmdKClass defaults to ModifyJRECommand::class, the command type that process accepts.
 */
class ModifyJreProcessor (
    override val cmdKClass: KClass<ModifyJRECommand> = ModifyJRECommand::class
) : IProxyMessageProcessor<ModifyJRECommand> {

    override suspend fun process(cmd: ModifyJRECommand, ctx: UpdateServiceExecutionContext, ws: DefaultClientWebSocketSession, saveForRetry: Boolean) {
        try {
            // The first entry whose release javaVersion equals the requested version wins, so
            // later duplicates are never touched.
            val matchingJre = InstalledJREs.read(ctx.appBaseDir).installed.firstOrNull { it.release.javaVersion == cmd.version }
            if (matchingJre == null) {
                LOG.error("ModifyJreProgressError: JRE Version ${cmd.version} not found!")
                sendProgressError(ws, "ModifyJreProgressError: JRE Version ${cmd.version} not found!", cmd, false)
                return
            }

            LOG.debug("Matching-Jre: {} ", matchingJre)

            when(cmd.action) {
                JREActions.ACTIVATE -> {
                    LOG.debug("Activate-POS-Jre: {} ", cmd)

                    // Path.resolve keeps an absolute baseDirectory as is and puts a relative one
                    // under the base directory. toAbsolutePath makes the later link target
                    // absolute.
                    var matchingJrePath = ctx.appBaseDir.resolve(matchingJre.baseDirectory).toAbsolutePath()
                    var finalJdkPath = ctx.appBaseDir.resolve("jdk")
                    val currentOs = OS.CURRENT

                    when(currentOs) {
                        OS.LINUX, OS.MACOS -> {
                            // "jdk" becomes a symbolic link to the selected JRE
                            var success:Boolean

                            var jdkPathExists = Files.exists(finalJdkPath)
                            var jdkIsSymLink = Files.isSymbolicLink(finalJdkPath)

                            if (jdkPathExists) {
                                // An existing link is removed without touching its target, while a
                                // real "jdk" directory is deleted with its contents.
                                // createSymbolicLink throws if anything is still at the path.
                                if(jdkIsSymLink) {
                                    Files.deleteIfExists(finalJdkPath)
                                    // Files.exists follows the new link, so success means its
                                    // target exists.
                                    success = Files.exists(Files.createSymbolicLink(finalJdkPath, matchingJrePath))
                                    // Called on the link, so the permission walk reaches the
                                    // selected runtime's files.
                                    setJdkExecPermissions(finalJdkPath)
                                    sendSuccessOrError(ws, success, cmd, matchingJrePath)
                                    if (!success) return
                                } else {
                                    finalJdkPath.toFile().deleteRecursively()
                                    success = Files.exists(Files.createSymbolicLink(finalJdkPath, matchingJrePath))
                                    setJdkExecPermissions(finalJdkPath)
                                    sendSuccessOrError(ws, success, cmd, matchingJrePath)
                                    if (!success) return
                                }
                            } else{
                                success = Files.exists(Files.createSymbolicLink(ctx.appBaseDir.resolve("jdk"), matchingJrePath))
                                setJdkExecPermissions(finalJdkPath)
                                sendSuccessOrError(ws, success, cmd, matchingJrePath)
                                if (!success) return
                            }
                        }
                        OS.WINDOWS -> {
                            // No symbolic link here: the JRE is copied to "jdk" if missing and the active one is recorded in a file
                            var success:Boolean

                            var jdkPathExists = Files.exists(finalJdkPath)

                            // An existing "jdk" directory keeps its contents; only current_jdk.ini
                            // and the permissions change.
                            if (jdkPathExists) {
                                createPosCurrentJdkFilePointingTo(matchingJrePath, ctx)
                                setJdkExecPermissions(matchingJrePath)
                                success = true
                                sendSuccessOrError(ws, success, cmd, matchingJrePath)
                            } else {
                                // With overwrite set to true, files of the same name are replaced.
                                // With the default error handler, a copy failure throws into the
                                // catch below rather than returning false.
                                success = matchingJrePath.toFile().copyRecursively(finalJdkPath.toFile(), true)
                                setJdkExecPermissions(finalJdkPath)
                                createPosCurrentJdkFilePointingTo(matchingJrePath, ctx)
                                setJdkExecPermissions(matchingJrePath)
                                sendSuccessOrError(ws, true, cmd, matchingJrePath)
                                if (!success) return
                            }
                        }
                        else ->  throw Exception("$currentOs OS not supported!")
                    }
                }
                JREActions.DELETE -> {
                    // Whether the runtime is active comes from the installed-runtimes record, not
                    // from the "jdk" entry.
                    if(!matchingJre.active){
                        LOG.debug("Delete-Jre: {} ", cmd)

                        var matchingJrePath:Path = ctx.appBaseDir.resolve(matchingJre.baseDirectory).toAbsolutePath()

                        var fileToDelete = matchingJrePath.toFile()
                        // deleteRecursively keeps going past entries it cannot remove and returns
                        // false at the end. Entries it already removed stay gone.
                        if (!fileToDelete.deleteRecursively()) {
                            LOG.error("ModifyJreProgressError: Failed to delete JRE: ${cmd.version}! -> $matchingJrePath")
                            sendProgressError(ws, "Failed to delete JRE: ${cmd.version}!", cmd, false)
                            return
                        }

                        sendProgressSuccess(ws, cmd, "Deleted")
                        LOG.debug("Successfully deleted JRE: {}! -> {}", cmd.version, matchingJrePath)
                    } else {
                        LOG.error("ModifyJreProgressError: Can not delete active JRE!")
                        sendProgressError(ws, "Can not delete active JRE!", cmd, false)
                        return
                    }
                }
            }

            // Reached only when no branch returned early, so the peer receives the state after the
            // change.
            val posInfo = PosInfo.read(ctx) as ServiceMessage
            sendServiceMessage(ws, posInfo)
        } catch(e: Exception) {
            // Only the exception's simple class name goes to the peer, for example "IOException",
            // while the full exception is logged.
            LOG.error("ModifyJreProgressError: ${e::class.simpleName.toString()}!", e)
            sendProgressError(ws, "${e::class.simpleName.toString()}", cmd, false)
        } catch(e: Throwable) {
            LOG.error("ModifyJreProgressError: Unknown exception!", e)
            sendProgressError(ws, "Unknown Error!", cmd, false)
        }
    }
}
