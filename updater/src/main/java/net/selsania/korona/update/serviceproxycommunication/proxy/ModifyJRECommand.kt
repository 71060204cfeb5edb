/*
 * Describes a serializable request to apply a JRE action to one version, identified by commandId
 * and an optional ccId, whose expected reply type is ProgressUpdate.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.enums.JREActions
import net.selsania.korona.update.interfaces.IModifyJRECommand
import net.selsania.korona.update.serializer.UUIDSerializer
import net.selsania.korona.update.serviceproxycommunication.service.ProgressUpdate

/**
 * UUIDSerializer is named on both UUID fields because kotlinx.serialization has no built-in
 * serializer for java.util.UUID.
 */
@Serializable
data class ModifyJRECommand(
    @Serializable(with = UUIDSerializer::class)
    override val commandId: UUID,

    @Serializable(with = UUIDSerializer::class)
    override val ccId: UUID? = null,

    override val action: JREActions,

    override val version: String
) : Command, IModifyJRECommand, ExpectedResponse<ProgressUpdate>
