package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.enums.ExecutionProtocol
import net.selsania.korona.update.enums.ServiceProgramRestartMode
import net.selsania.korona.update.enums.ServiceProgramType
import net.selsania.korona.update.interfaces.IServiceProgramInstallInfo
import net.selsania.korona.update.serializer.UUIDSerializer

/**
 * No property has a default value, so every non-null field must be present when this is decoded.
 * The serviceId needs UUIDSerializer because kotlinx.serialization has no built-in serializer for
 * UUID. Arguments and environmentVariables may be null, but downloadCommands may not. Equality
 * compares every field, including both lists and the map.
 */
@Serializable
/*
   Stores install infos about a service program
*/
data class ServiceProgramInstallInfo(
    override val version: String, // the version that will be installed

    @Serializable(with = UUIDSerializer::class)
    override val serviceId: UUID, // the id of the service program

    override val name: String, // the name of the service program
    override val directory: String, // the directory of the service program
    override val target: String, // the relative path to the target
    override val type: ServiceProgramType, // the type of the service program

    override val executionProtocol: ExecutionProtocol, // the execution protocol of the service program
    override val arguments: List<String>?, // the arguments of the service program
    override val environmentVariables: Map<String, String>?, // the environment variables of the service program
    override val downloadCommands: List<DownloadCommand>, // download commands to apply on the install path
    override val cleanInstall: Boolean, // if true, the old installation is cleared before the new files are installed
    override val restartMode: ServiceProgramRestartMode, // how restarting the service program is handled
    override val activateAfterInstall: Boolean // whether the service program is activated after install
) : IServiceProgramInstallInfo
