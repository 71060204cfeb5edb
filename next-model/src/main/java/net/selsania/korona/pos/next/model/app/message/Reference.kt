/*
 * Refers to an entity either by UUID or by a number string; serialization tags each case with the
 * name Id or Number.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

import net.selsania.korona.pos.cloud.integration.jss.JsonSchema

@Serializable
@SerialName("Reference")
@JsonSchema.Definition("Reference")
sealed interface Reference {
    @Serializable
    @SerialName("Id")
    data class Id(
        @Serializable(with = Serializer.Default::class)
        val id: UUID
    ) : Reference

    @Serializable
    @SerialName("Number")
    data class Number(val number: String) : Reference
}
