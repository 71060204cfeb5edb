/*
 * Turns a service program's install info into a runnable command line and carries out install or
 * update requests that arrive over a websocket session. getExecutionCmd picks a command prefix
 * from the execution protocol and the OS, and executionContext appends the target and arguments to
 * that prefix to build the execution context. modify runs the whole flow in order: an optional
 * clean wipe or a version check against the stored record, then downloads, config writing, saving
 * the database record, and re-registering and optionally activating the program with the service
 * program manager. Each failure reports through sendProgressError and returns before the later
 * steps run, so a failed download or config write never saves the record.
 */
package net.selsania.korona.updater.shared.utils

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession

import java.util.Optional

import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively

import net.selsania.korona.update.enums.ExecutionProtocol
import net.selsania.korona.update.enums.OS
import net.selsania.korona.update.enums.ServiceProgramAction
import net.selsania.korona.update.serviceproxycommunication.proxy.ModifyServiceProgramCommand
import net.selsania.korona.update.serviceproxycommunication.proxy.ServiceProgramInstallInfo
import net.selsania.korona.updater.shared.db.entities.ServiceProgramTable
import net.selsania.korona.updater.shared.models.ApplicationExecution
import net.selsania.korona.updater.shared.models.ServiceProgramExecutionContext
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext

import properties.PropertyFile

fun <T> Optional<T>.toNullable(): T? = this.orElse(null)

/**
 * Each prefix ends in a space or "./" so the target can be appended directly, for example EXEC on
 * a non-Windows system gives "./" plus "run.sh", which is "./run.sh".
 */
fun ServiceProgramInstallInfo.getExecutionCmd(ctx: UpdateServiceExecutionContext): String {
    val execCmd = when (this.executionProtocol) {
        ExecutionProtocol.SHELL -> if (OS.CURRENT == OS.WINDOWS) "cmd /C " else "/bin/sh "
        ExecutionProtocol.EXEC  -> if (OS.CURRENT == OS.WINDOWS) "cmd /C " else "./"

        ExecutionProtocol.JAVA  -> {
            // Try to use Java-Binary path
            val activePosJre = findActiveJre(ctx.appBaseDir)
            var javaCmd = ""
            // The null-safe call makes this check false when no active JRE is found or its binary
            // path is empty, so the code falls back to "java" from the PATH; the `!!` on the next
            // line is only reached when activePosJre is non-null.
            if (!activePosJre?.javaBinaryPath.isNullOrEmpty()) {
                javaCmd = ctx.appBaseDir.resolve(activePosJre!!.javaBinaryPath).toAbsolutePath().toString()
            } else {
                javaCmd = "java"
            }
            "$javaCmd -jar "
        }
    }

    LOG.debug("ServiceProgramInstallInfo.getExecutionCmd(ctx: {}) -> {}", ctx, execCmd)
    return execCmd
}

fun ServiceProgramInstallInfo.executionContext(ctx: UpdateServiceExecutionContext): ServiceProgramExecutionContext {
    // For example, the JAVA prefix "java -jar " plus target "app.jar" plus arguments ["a","b"]
    // gives "java -jar app.jar a b"; with null arguments the string keeps a trailing space, "java
    // -jar app.jar ".
    val executionCmd = this.getExecutionCmd(ctx) + this.target + " ${this.arguments?.joinToString(" ") { it } ?: ""}"
    return ServiceProgramExecutionContext(
        serviceId           = this.serviceId,
        baseDir             = ctx.appBaseDir,
        serviceName         = this.name,
        directory           = this.directory,
        commandScript       = executionCmd,
        environment         = this.environmentVariables ?: mapOf(),
    )
}

@OptIn(ExperimentalPathApi::class)
suspend fun ServiceProgramInstallInfo.modify(
    ws: DefaultClientWebSocketSession,
    ctx: UpdateServiceExecutionContext,
    modifyCommand: ModifyServiceProgramCommand
) {
    val modifyAction = modifyCommand.action
    LOG.debug("Modify: {} service-program: {}!", modifyAction, this.name)
    val svpCtx = this.executionContext(ctx)

    // Check current version
    if (cleanInstall) {
        LOG.debug("Clean install is set, stopping service and removing current service-program files.")
        // An execution that is still registered is deactivated before its files are deleted.
        if (ctx.serviceProgramManager.value?.getExecution(svpCtx.serviceId) != null) {
            LOG.debug("Deactivate service-program before clean install: {}!", svpCtx.serviceName)
            ctx.serviceProgramManager.value?.deactivate(svpCtx.serviceId)
        }
        try {
            // If deletion fails, the modify is aborted with an error before anything is
            // downloaded.
            svpCtx.resolveServiceBasePath().deleteRecursively()
        } catch (e: Throwable) {
            sendProgressError(ws, "Failed to remove current service-program files for clean install!", modifyCommand, false)
            return
        }
    } else {
        val dao = ServiceProgramTable.Dao.findById(this.serviceId)
        // With no stored record, there is no version check and the request is handled as a fresh
        // install.
        if (dao != null) {
            val currentVersion = dao.toServiceProgramInstallInfo().version
            val newVersion = this.version
            // A result of -1 is reported as the stored version being newer, which is an error. A
            // result of 0 without config is a success that changes nothing. A result of 1, or 0
            // with a config, continues to the update.
            val needsUpdate = newVersion.compareVersionTo(currentVersion)
            when {
                needsUpdate == -1 -> {
                    val message = "Current v$currentVersion is greater update v$newVersion, skipping update!"
                    sendProgressError(ws, message, modifyCommand, false)
                    return
                }

                needsUpdate == 0 && modifyCommand.config == null -> {
                    val message = "Current v$currentVersion equal update v$newVersion, skipping update!"

                    sendProgressSuccess(ws, modifyCommand, message)
                    return
                }

                else -> {
                    LOG.debug(
                        "Modify: {} - current v{} less then update v{} or has config change, continue to update!",
                        this.name,
                        currentVersion,
                        newVersion,
                    )
                }
            }
        }
    }

    // Create base path for service execution
    val appBasePath = svpCtx.resolveServiceExecutionBasePath()
    appBasePath.toFile().mkdirs()

    // Download service-program files
    this.downloadCommands.forEach { dlCmd ->
        when (modifyCommand.action) {
            ServiceProgramAction.UPDATE -> {
                dlCmd.download(appBasePath, ctx, true).onFailure { e ->
                    sendProgressError(ws, "${e.message}", modifyCommand, false)
                    return
                }
            }

            ServiceProgramAction.INSTALL -> {
                dlCmd.download(appBasePath, ctx, false).onFailure { e ->
                    sendProgressError(ws, "${e.message}", modifyCommand, false)
                    return
                }
            }

            else -> Unit
        }
    }

    // Write config if available
    if (modifyCommand.config != null) {
        try {
            val configBasePath = svpCtx.resolveServiceExecutionBasePath().toAbsolutePath().normalize()
            val configPath = configBasePath.resolve(modifyCommand.config!!.fileName).normalize()
            // Both paths are normalized, so a file name such as "../x.properties" resolves outside
            // the execution directory and is rejected. The IllegalArgumentException is caught
            // below and reported as a progress error.
            if (!configPath.startsWith(configBasePath) || configPath == configBasePath) {
                throw IllegalArgumentException("Invalid config file name: ${modifyCommand.config!!.fileName}")
            }
            val configFile = configPath.toFile()
            // A missing config file is created empty, then only the keys sent in the command are
            // written into it.
            if (!configFile.exists()) configFile.createNewFile()
            val configPropertyFile = PropertyFile(configFile)
            modifyCommand.config!!.content.entries.forEach {
                val key = it.key
                val value = it.value
                configPropertyFile.addOrUpdate(key, value)
            }
            configPropertyFile.save()
        } catch (e: Throwable) {
            sendProgressError(ws, "${e.message}", modifyCommand, false)
            return
        }
    }

    // The record is saved only after all downloads and the config write have succeeded, and it
    // stores the action that produced it.
    val dao = ServiceProgramTable.toDao(this)
    dao.lastAction = modifyAction
    dao.save()

    // First deactivate service-program if it's already active and install-info activation is true
    if (ctx.serviceProgramManager.value?.getExecution(svpCtx.serviceId) != null && activateAfterInstall) {
        LOG.debug("Deactivate service-program: {}!", svpCtx.serviceName)
        ctx.serviceProgramManager.value?.deactivate(svpCtx.serviceId)
    }
    // Add or update execution
    ctx.serviceProgramManager.value?.add(ApplicationExecution(svpCtx))
    // Last activate service if requested
    if (this.activateAfterInstall) {
        LOG.debug("Activating service-program: {}!", svpCtx.serviceName)
        ctx.serviceProgramManager.value?.activate(svpCtx.serviceId)
    }

    val successMessage = if (activateAfterInstall) "Service program activated!" else  "Service program installed!"
    sendProgressSuccess(ws, modifyCommand, successMessage)
}
