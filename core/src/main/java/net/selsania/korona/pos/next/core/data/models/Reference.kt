/*
 * Identifies something either by UUID or by a number string; the serial names tag which of the two
 * variants was encoded.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Reference")
sealed interface Reference {

    @Serializable
    @SerialName("Reference.Id")
    data class  Id(
        @Serializable(with = UUIDSerializer::class)
        val id: UUID
    ) : Reference

    /**
     * The number is kept as a String, so leading zeros survive.
     */
    @Serializable
    @SerialName("Reference.Number")
    data class Number(
        val number: String
    ) : Reference

}
