/*
 * A serializable proxy message carrying install info for each service program plus the UUIDs of
 * removed service programs, exposed through IServiceProgramInstallInfoMessage.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.interfaces.IServiceProgramInstallInfoMessage
import net.selsania.korona.update.serializer.UUIDSerializer

/**
 * The annotation on the list's type argument applies UUIDSerializer to each removedServicePrograms
 * element, and ccId becomes null when absent.
 */
@Serializable
data class ServiceProgramInstallInfoResponse(
    override val serviceProgramInstallInfo: List<ServiceProgramInstallInfo>,
    override val removedServicePrograms: List<@Serializable(with = UUIDSerializer::class) UUID>,
    @Serializable(with = UUIDSerializer::class)
    override val ccId: UUID? = null,
) : ProxyMessage, IServiceProgramInstallInfoMessage
