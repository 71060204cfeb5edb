package net.selsania.korona.update.serviceproxycommunication.service

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.interfaces.IRequestServiceProgramInfo
import net.selsania.korona.update.serializer.UUIDSerializer

/**
 * request a list of service programs to install
 */
@Serializable
data class RequestServiceProgramInstallInfo(override val serviceIds: List<@Serializable(with = UUIDSerializer::class)UUID>, @Serializable(with = UUIDSerializer::class) override val ccId: UUID?): IRequestServiceProgramInfo, ServiceMessage
