/*
 * Describes a serializable command that asks for an action on the service identified by serviceId,
 * can carry a program configuration, and declares ProgressUpdate as its expected response type.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.ServiceProgramConfiguration
import net.selsania.korona.update.enums.ServiceProgramAction
import net.selsania.korona.update.interfaces.IModifyServiceProgramCommand
import net.selsania.korona.update.serializer.UUIDSerializer
import net.selsania.korona.update.serviceproxycommunication.service.ProgressUpdate

/**
 * UUID fields go through UUIDSerializer; ccId and config default to null, so decoding accepts
 * input that omits them.
 */
@Serializable
data class ModifyServiceProgramCommand(
    @Serializable(with = UUIDSerializer::class)
    override val commandId: UUID,
    @Serializable(with = UUIDSerializer::class)
    override val ccId: UUID?=null,
    @Serializable(with = UUIDSerializer::class)
    override val serviceId: UUID,
    override val action: ServiceProgramAction,
    override val config: ServiceProgramConfiguration? = null
) : Command, IModifyServiceProgramCommand, ExpectedResponse<ProgressUpdate>
