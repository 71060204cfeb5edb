/*
 * Filter variant that matches master-data tags by number, which is carried as a string rather than
 * a numeric type.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Under polymorphic encoding, this serial name is the type value.
 */
@SerialName(value = "MasterDataTagFilterNumber")
@JsonClassDiscriminator(discriminator = "type")
@Serializable
data class MasterDataTagFilterNumber(
    @SerialName(value = "number")
    val number: String
) : MasterDataTagFilterSchemaInterface
