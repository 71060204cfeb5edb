/*
 * Serializable filter variant that matches master-data tags by UUID, encoded in JSON through the
 * kotlinx-uuid default serializer.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * When encoded polymorphically, this serial name is the value written under the discriminator key
 * type.
 */
@SerialName(value = "MasterDataTagFilterId")
@JsonClassDiscriminator(discriminator = "type")
@Serializable
data class MasterDataTagFilterId(
    @SerialName(value = "id")
    @Serializable(with = Serializer.Default::class)
    val id: UUID
) : MasterDataTagFilterSchemaInterface
