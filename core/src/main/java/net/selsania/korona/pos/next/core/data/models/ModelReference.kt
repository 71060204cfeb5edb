package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Represents a generic reference model containing an identifier, number, and name.
 *
 * This class implements the [IdNumberNameModel] and [ToApiv3Convertable] interfaces,
 * providing functionality to convert instances to and from their apiv3 equivalents.
 *
 * @property id The unique identifier for the model, represented as a [UUID].
 * @property number A string representing the number associated with the model.
 * @property name The name of the model.
 */
@Serializable
data class ModelReference(
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
    override val number: String,
    override val name: String
) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.ModelReference> {
    override fun toApiv3(): cloud.apiv3.model.ModelReference = toApiv3Reference()

    companion object : Apiv3Converter<ModelReference, cloud.apiv3.model.ModelReference> {
        // Throws NextException with GENERAL_ERROR when the id is missing. A missing number becomes
        // an empty string. A missing name falls back to the number, then to an empty string; for
        // example, number "12" with no name gives name "12".
        override fun fromApiv3(
            input: cloud.apiv3.model.ModelReference, posNext: PosNext, useFallback: Boolean
        ) = ModelReference(
            id = input.id ?: throw NextException(
                message = "No value was present for type ${UUID::class.simpleName}.",
                messageKey = MessageKey.GENERAL_ERROR
            ),
            number = input.number ?: "",
            name = input.name ?: input.number ?: ""
        )

        // Same conversion as the instance toApiv3, so both paths give equal results.
        override fun toApiv3(input: ModelReference): cloud.apiv3.model.ModelReference = input.toApiv3Reference()

        /**
         * Converts the given reference, or creates an empty reference with a random id if it is null.
         */
        fun fromApiv3OrDefault(input: cloud.apiv3.model.ModelReference?, posNext: PosNext): ModelReference =
            input?.let { fromApiv3(it, posNext) } ?: ModelReference(UUID.randomUUID(), "", "")

        // A null input gives null, but a non-null input without an id still throws as in
        // fromApiv3.
        fun fromApiv3OrNull(input: cloud.apiv3.model.ModelReference?, posNext: PosNext): ModelReference? =
            input?.let { fromApiv3(it, posNext) }
    }
}
