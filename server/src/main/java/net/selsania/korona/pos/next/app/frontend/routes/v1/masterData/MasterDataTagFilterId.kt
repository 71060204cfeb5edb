/*
 * Tag filter variant that selects a tag by its UUID.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MasterDataTagFilterId")
data class MasterDataTagFilterId(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID
): MasterDataTagFilter
