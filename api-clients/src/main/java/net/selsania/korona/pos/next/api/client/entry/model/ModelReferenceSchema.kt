/*
 * Serializable reference to another model in which every field is nullable and defaults to null,
 * so an empty JSON object decodes into an empty reference.
 */
package net.selsania.korona.pos.next.api.client.entry.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

@SerialName("ModelReference")
@Serializable
data class ModelReferenceSchema(
    @SerialName("href")
    val href: String? = null,
    @SerialName("id")
    @Serializable(with = Serializer.Default::class)
    val id: UUID? = null,
    @SerialName("name")
    val name: String? = null,
    @SerialName("number")
    val number: String? = null
)
