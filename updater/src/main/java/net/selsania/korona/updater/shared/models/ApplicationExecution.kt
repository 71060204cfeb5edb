/*
 * Supervises one service program's OS process: executeOrReattach adopts a still-running process
 * recorded in the pid file or launches the command script, then blocks until it exits and writes
 * the status, exit code and history onto the shared context. A failed run loops into a fresh
 * launch. interrupt() is meant for another thread, because the loop blocks while waiting; it sets
 * a flag the loop checks and destroys the current process tree.
 */
package net.selsania.korona.updater.shared.models

import java.time.Instant
import kotlin.io.path.createDirectories
import kotlin.io.path.deleteIfExists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import net.selsania.korona.update.ExecutionHistory
import net.selsania.korona.update.enums.ExecutionStatus
import net.selsania.korona.updater.shared.utils.LOG
import net.selsania.korona.updater.shared.utils.json
import net.selsania.korona.updater.shared.utils.toNullable

/**
 * Shared names for each service program's directories, output logs and pid file.
 */
const val APP_ROOT_DIRECTORY_NAME = "service-programs"
const val APP_EXECUTION_DIRECTORY_NAME = "execution"
const val STDOUT_FILENAME = "stdout.log"
const val STDERR_FILENAME = "stderr.log"
const val PID_FILENAME = "pid"
const val MAX_RESTARTS = 10

/**
 * Runs one service program as an OS process in its execution directory, or re-attaches to the
 * process recorded in the pid file when it is still alive. A failed process is restarted up to
 * MAX_RESTARTS times; interrupt() stops it.
 */
class ApplicationExecution(val context: ServiceProgramExecutionContext) {
    /**
     * Volatile because interrupt() writes this flag while executeOrReattach reads it from the
     * waiting thread.
     */
    @Volatile
    private var interrupted = false

    @Volatile
    private var handle: ProcessHandle? = null

    private val pidFile get() = context.resolveServiceBasePath().resolve(PID_FILENAME)

    fun executeOrReattach() {
        interrupted = false
        // Adopts the recorded process only if its pid is alive and isSameProcess accepts it
        // against the saved info; otherwise this is null and a new process is started.
        var reattach = readProcessInfo()?.let { info ->
            info.pid?.let { ProcessHandle.of(it).toNullable() }?.takeIf { it.isAlive && info.isSameProcess(it) }
        }
        while (!interrupted) {
            context.incrementRestarts()
            val process = if (reattach == null) start() ?: return else null
            val current = reattach ?: process!!.toHandle()
            // Cleared so that any later iteration launches a new process instead of re-adopting
            // the old one.
            reattach = null
            handle = current
            context.status = ExecutionStatus.RUNNING
            // a re-attached process is no child of this JVM, so its exit code can't be read
            val exitCode = if (process != null) process.waitFor().toLong() else current.onExit().join().let { null }
            context.exitCode = exitCode
            // Interruption is checked first, so a destroyed process with a nonzero exit code
            // counts as CANCELLED rather than FAILED.
            context.status = when {
                interrupted -> ExecutionStatus.CANCELLED
                exitCode == null || exitCode == 0L -> ExecutionStatus.FINISHED
                else -> ExecutionStatus.FAILED
            }
            context.history.add(ExecutionHistory(exitCode, context.status, Instant.now(), null))
            if (context.status != ExecutionStatus.FAILED || context.restarts >= MAX_RESTARTS) break
        }
        // Removing the pid file keeps the next call from re-attaching to a process that has ended.
        pidFile.deleteIfExists()
    }

    fun interrupt() {
        interrupted = true
        handle?.let { process ->
            process.descendants().forEach { it.destroy() }
            process.destroy()
        }
    }

    private fun start(): Process? = runCatching {
        val baseDir = context.resolveServiceBasePath()
        val workDir = context.resolveServiceExecutionBasePath().also { it.createDirectories() }
        // Splits on whitespace with no quoting, so "java -jar app.jar" gives three arguments;
        // trim() keeps leading blanks from making an empty first token.
        ProcessBuilder(context.commandScript.trim().split(Regex("\\s+")))
            .directory(workDir.toFile())
            .redirectOutput(ProcessBuilder.Redirect.appendTo(baseDir.resolve(STDOUT_FILENAME).toFile()))
            .redirectError(ProcessBuilder.Redirect.appendTo(baseDir.resolve(STDERR_FILENAME).toFile()))
            .apply { environment().putAll(context.environment) }
            .start()
            .also { process ->
                val info = process.info()
                pidFile.writeText(
                    json.encodeToString(ProcessInfo(process.pid(), info.commandLine().toNullable(), info.startInstant().toNullable()))
                )
            }
    }.onFailure {
        LOG.error("Failed to start service-program {}!", context.serviceName, it)
        // Start failures return null and end executeOrReattach without a retry.
        context.initFailed = true
        context.status = ExecutionStatus.FAILED
        context.history.add(ExecutionHistory(null, ExecutionStatus.FAILED, Instant.now(), it.message))
    }.getOrNull()

    /**
     * A missing or malformed pid file gives null, which leads to a fresh start.
     */
    private fun readProcessInfo(): ProcessInfo? =
        runCatching { json.decodeFromString<ProcessInfo>(pidFile.readText()) }.getOrNull()
}
