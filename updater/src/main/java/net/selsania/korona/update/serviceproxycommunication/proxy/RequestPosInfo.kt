/*
 * Serializable command that requests a PosInfo reply, carrying a commandId UUID and an optional
 * ccId.
 */
package net.selsania.korona.update.serviceproxycommunication.proxy

import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.update.serializer.UUIDSerializer
import net.selsania.korona.update.serviceproxycommunication.service.PosInfo

/**
 * Both UUIDs go through UUIDSerializer, and the default null lets callers omit ccId.
 */
@Serializable
data class RequestPosInfo(
    @Serializable(with = UUIDSerializer::class)
    override val commandId: UUID,
    @Serializable(with = UUIDSerializer::class)
    override val ccId: UUID? = null
) :
    Command, ExpectedResponse<PosInfo>
