/*
 * Serializable download request for the service, carrying the command and file UUIDs, the target
 * path, the checksum, optional chained commands and overwrite, unzip and executable flags. It is a
 * Command and an IDownloadCommand, and it declares ProgressUpdate as its expected reply.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.update.interfaces.IDownloadCommand
import net.selsania.korona.update.serializer.UUIDSerializer
import net.selsania.korona.update.serviceproxycommunication.service.ProgressUpdate

/**
 * Fields defaulted to null may be left out of the input, but overwrite has no default and must be
 * present. The java.util.UUID fields need UUIDSerializer named explicitly.
 */
@Serializable
data class DownloadCommand(
    @Serializable(UUIDSerializer::class) override val commandId: UUID,
    @Serializable(UUIDSerializer::class) override val fileId: UUID,
    override val target: String,
    override val unzip: Boolean,
    override val checksum: String,
    @Serializable(UUIDSerializer::class) override val ccId: UUID? = null,
    override val followUpCommands: List<Command>? = null,
    override val overwrite: Boolean,
    override val makeExecutable: Boolean? = null,
) : Command, IDownloadCommand, ExpectedResponse<ProgressUpdate>
