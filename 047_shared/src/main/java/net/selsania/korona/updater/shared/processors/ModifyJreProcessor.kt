package net.selsania.korona.updater.shared.processors

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions

import net.selsania.korona.update.serviceproxycommunication.proxy.Command
import net.selsania.korona.update.serviceproxycommunication.proxy.ModifyJRECommand
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.sendProgressError
import net.selsania.korona.updater.shared.utils.sendProgressSuccess

private suspend fun DefaultClientWebSocketSession.sendSuccessOrError(success: Boolean, cmd: ModifyJRECommand, matchingJrePath: Path) {
    val command = cmd as Command
    if (success) {
        sendProgressSuccess(this, command, "Activated")
        LOG.debug("Successfully activated JRE: {}! -> {}", cmd.version, matchingJrePath)
    } else {
        val error = "Failed to activate JRE: ${cmd.version}!"
        LOG.error("$error -> $matchingJrePath")
        // Progress reporting stops after this error.
        sendProgressError(this, message = error, command = command, continueAfterError = false)
    }
}

private fun setJdkExecPermissions(destinationPath: Path) {
    try {
        // Owner and group get full access. Others get read and execute.
        val permissions = PosixFilePermissions.fromString("rwxrwxr-x")
        // The walk includes the root directory. The first failure stops the rest of the walk.
        destinationPath.toFile().walk().forEach {
            Files.setPosixFilePermissions(it.toPath(), permissions)
        }
    } catch (ex: Exception) {
        // ignore
    }
}

private fun createPosCurrentJdkFilePointingTo(target: Path, ctx: UpdateServiceExecutionContext) {
    val current = ctx.appBaseDir.resolve("current_jdk.ini")
    Files.newOutputStream(current).bufferedWriter().use {
        // Stores a path relative to the base directory. Any existing file is overwritten.
        it.write(".jres/${target.fileName}")
    }
}
