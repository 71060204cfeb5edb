/*
 * Defines a serializable record that pairs a UUID, encoded with the kotlinx.uuid default
 * serializer, with a name and number, published as JSON schema definition Identifier.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

@Serializable
@SerialName("Identifier")
@JsonSchema.Definition("Identifier")
data class Identifier(
    @Serializable(with = Serializer.Default::class)
    val id: UUID,
    val name: String,
    val number: String
)
