/*
 * Holds a serializable snapshot of one point-of-sale terminal: its ID, organization,
 * update-service and launcher versions, system info, manifests and properties. It implements
 * IPosInfo for reading these values and ServiceMessage so it can travel as a service message. The
 * UUID fields go through UUIDSerializer.
 */
package net.selsania.korona.update.serviceproxycommunication.service

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.PosManifest
import net.selsania.korona.update.PosProperties
import net.selsania.korona.update.PosSystemInfo
import net.selsania.korona.update.enums.UpdateServiceFeature
import net.selsania.korona.update.enums.UpdateServiceType
import net.selsania.korona.update.interfaces.IPosInfo
import net.selsania.korona.update.serializer.UUIDSerializer

/**
 * Fields with a default may be left out of decoded input and then become null. Non-null fields
 * without one, such as posId, systemInfo and posType, must be present.
 */
@Serializable
data class PosInfo(
    @Serializable(with = UUIDSerializer::class)
    val posId: UUID,
    override val posNumber: String?,
    override val posName: String?,
    override val orgNumber: String? = null,
    override val orgName: String? = null,
    override val updateServiceVersion: String,
    override val updateServiceType: UpdateServiceType? = null,
    override val updateServiceFeatures: Set<UpdateServiceFeature>? = null,
    override val launcherVersion: String? = null,
    override val systemInfo: PosSystemInfo,
    override val manifest: PosManifest?,
    override val properties: PosProperties,
    @Serializable(with = UUIDSerializer::class)
    override val ccId: UUID? = null,
    @Serializable(with = UUIDSerializer::class)
    override val commandId: UUID? = null,
    override val updateJarManifest: PosManifest? = null,
    override val posType: String,
) : IPosInfo, ServiceMessage
