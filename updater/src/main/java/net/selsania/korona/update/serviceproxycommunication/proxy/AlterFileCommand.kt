/*
 * Serializable command record naming a target path with an optional move destination and unzip,
 * delete and overwrite flags; it is typed as a Command expecting ProgressUpdate responses and may
 * nest follow-up commands.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.update.interfaces.IAlterFileCommand
import net.selsania.korona.update.serializer.UUIDSerializer
import net.selsania.korona.update.serviceproxycommunication.service.ProgressUpdate

/**
 * UUID fields are encoded through UUIDSerializer, and optional fields missing from decoded input
 * take their null or false defaults.
 */
@Serializable
data class AlterFileCommand(
    @Serializable(with= UUIDSerializer::class) override val commandId: UUID,
    override val target: String,
    override val moveTo: String? = null,
    override val unzip: Boolean = false,
    override val delete: Boolean = false,
    override val overwrite: Boolean = false,
    @Serializable(with= UUIDSerializer::class) override val ccId: UUID? = null,
    override val followUpCommands: List<Command>? = null
) : Command,IAlterFileCommand, ExpectedResponse<ProgressUpdate> {

}
