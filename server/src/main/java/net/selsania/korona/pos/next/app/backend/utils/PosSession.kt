/*
 * Holds only the POS id that authenticated calls expose as their principal, with the UUID written
 * through UUIDSerializer.
 */
package net.selsania.korona.pos.next.app.backend.utils

import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.update.serializer.UUIDSerializer

@Serializable
data class PosSession(
    @Serializable(with = UUIDSerializer::class)
    val posId: UUID,
)
