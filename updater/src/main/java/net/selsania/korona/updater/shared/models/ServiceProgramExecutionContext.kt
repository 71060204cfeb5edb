/*
 * Mutable run state for one service program: it resolves paths under
 * baseDir/service-programs/<directory>, reads the host and port files that the running program
 * writes to the execution directory, and tracks exit state, status and a restart counter alongside
 * its history.
 */
package net.selsania.korona.updater.shared.models

import java.nio.file.Path
import java.util.UUID

import net.selsania.korona.update.ExecutionHistory
import net.selsania.korona.update.enums.ExecutionStatus
import net.selsania.korona.updater.shared.constants.SERVICE_HOST_FILE
import net.selsania.korona.updater.shared.constants.SERVICE_PORT_FILE

data class ServiceProgramExecutionContext(
    val serviceId: UUID,
    val baseDir: Path,
    val serviceName: String,
    val directory: String,
    val commandScript: String,
    val environment: Map<String, String> = emptyMap(),
    val history: MutableList<ExecutionHistory> = mutableListOf(),
    var initFailed: Boolean = false,
    var exitCode: Long? = null,
    var status: ExecutionStatus? = null,
    var restarts: Long = -1,
) {

    fun resolveServiceBasePath(): Path {
        return baseDir.resolve("service-programs").resolve(directory).toAbsolutePath()
    }

    /**
     * Same base as resolveServiceBasePath plus "execution"; serviceHostOrNull and
     * servicePortOrNull read their files here.
     */
    fun resolveServiceExecutionBasePath(): Path {
        return baseDir.resolve("service-programs").resolve(directory).resolve("execution").toAbsolutePath()
    }

    /** Host the running service program wrote to its execution directory, or null. */
    val serviceHostOrNull: String?
        get() = resolveServiceExecutionBasePath().resolve(SERVICE_HOST_FILE).toFile().takeIf { it.isFile }?.readText()?.trim()

    /** Port the running service program wrote to its execution directory, or null. */
    val servicePortOrNull: Int?
        get() = resolveServiceExecutionBasePath().resolve(SERVICE_PORT_FILE).toFile().takeIf { it.isFile }?.readText()?.trim()?.toIntOrNull()

    /**
     * From the initial -1, the first call yields 0, so the first start isn't counted as a restart.
     */
    fun incrementRestarts() {
        restarts++
    }

    /**
     * Puts the counter back to its initial -1 and empties history, so counting starts over for a
     * fresh run.
     */
    fun resetRestarts() {
        restarts = -1
        history.clear()
    }
}
