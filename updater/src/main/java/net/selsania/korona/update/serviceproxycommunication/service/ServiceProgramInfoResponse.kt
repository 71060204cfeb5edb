/*
 * Defines a serializable command response that carries a list of service program info entries for
 * a command and is marked as requiring ordered delivery.
 */
package net.selsania.korona.update.serviceproxycommunication.service

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.ServiceProgramInfo
import net.selsania.korona.update.interfaces.IServiceProgramInfoResponse
import net.selsania.korona.update.interfaces.RequiresOrderedDelivery
import net.selsania.korona.update.serializer.UUIDSerializer

/**
 * Both UUID fields are encoded through UUIDSerializer, and because ccId defaults to null, input
 * that leaves it out still decodes.
 */
@Serializable
data class ServiceProgramInfoResponse(
    @Serializable(with = UUIDSerializer::class)
    override val commandId: UUID,
    @Serializable(with = UUIDSerializer::class)
    override val ccId: UUID? = null,
    override val serviceInfo: List<ServiceProgramInfo>
) : CommandResponse, IServiceProgramInfoResponse, RequiresOrderedDelivery
