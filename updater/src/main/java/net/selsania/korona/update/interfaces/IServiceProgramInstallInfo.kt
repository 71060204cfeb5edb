/*
 * Describes installing one service program: UUID, name and version, directory and target,
 * execution protocol, optional arguments and environment variables, type, restart mode and two
 * install flags. Its downloads reuse IDownloadCommand, so each one carries its own checksum, flags
 * and follow-ups.
 */
package net.selsania.korona.update.interfaces

import java.util.UUID
import net.selsania.korona.update.enums.ExecutionProtocol
import net.selsania.korona.update.enums.ServiceProgramRestartMode
import net.selsania.korona.update.enums.ServiceProgramType

interface IServiceProgramInstallInfo {
    val version: String
    val serviceId: UUID
    val name: String
    val directory: String
    val target: String
    val executionProtocol: ExecutionProtocol
    val arguments: List<String>?
    val environmentVariables: Map<String, String>?
    val downloadCommands: List<IDownloadCommand>
    val type: ServiceProgramType
    val cleanInstall: Boolean
    val restartMode: ServiceProgramRestartMode
    val activateAfterInstall: Boolean
}
