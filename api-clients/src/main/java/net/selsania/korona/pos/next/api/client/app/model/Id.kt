/*
 * Models a reference that carries only a UUID and serializes to a JSON object with a single "id"
 * field, usable wherever a ReferenceSchemaInterface is expected.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.uuid.UUID

@Serializable
@SerialName("Id")
@JsonClassDiscriminator("type")
data class Id(

    @SerialName("id")
    val id: UUID

) : ReferenceSchemaInterface;
