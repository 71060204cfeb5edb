/*
 * A serializable command asking for service program info; ExpectedResponse ties it to
 * ServiceProgramInfoResponse as the reply type.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.serializer.UUIDSerializer
import net.selsania.korona.update.serviceproxycommunication.service.ServiceProgramInfoResponse

/**
 * Both UUIDs are encoded through UUIDSerializer, and ccId becomes null when absent from the input.
 */
@Serializable
data class RequestServiceProgramInfo (
    @Serializable(with = UUIDSerializer::class)
    override val commandId: UUID,
    @Serializable(with = UUIDSerializer::class)
    override val ccId: UUID? = null,
) : Command, ExpectedResponse<ServiceProgramInfoResponse>
