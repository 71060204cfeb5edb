/*
 * Filter variant that matches master-data tags by name, serializing one string under the key name.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Under polymorphic encoding, this serial name is the type value.
 */
@SerialName(value = "MasterDataTagFilterName")
@JsonClassDiscriminator(discriminator = "type")
@Serializable
data class MasterDataTagFilterName(
    @SerialName(value = "name")
    val name: String
) : MasterDataTagFilterSchemaInterface
