package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * Tag
 */
@Serializable
@SerialName(value = "Tag")
data class TagSchema (

    @SerialName(value = "active") val active: Boolean? = null,

    @SerialName(value = "id") @Serializable(with = Serializer.Default::class) val id: UUID? = null,

    @SerialName(value = "name") val name: String? = null,

    @SerialName(value = "number") val number: String? = null,

    @SerialName(value = "revision") val revision: Long? = null

)
