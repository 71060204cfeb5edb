/*
 * Converts discount levels between this app's serializable model and the cloud.apiv3 model, in
 * both directions. The companion object does this work. It extends ReferenceConverter, built from
 * DiscountLevelDao and a lambda that calls fromApiv3, and it also implements Apiv3Converter. The
 * instance method toApiv3 hands off to the companion, so both directions go through the same
 * mapping.
 */
package net.selsania.korona.pos.next.core.data.models.discount

import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.DiscountLevelDao
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

@Serializable
data class DiscountLevel(
    val active: Boolean,
    val level: Int?,
    @Serializable(with = UUIDSerializer::class) override val id: UUID,
    override val number: String = "",
    override val name: String = ""
) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.DiscountLevel> {

    /**
     * The lambda passes its three arguments, in order, straight to fromApiv3.
     */
    companion object : ReferenceConverter<DiscountLevel, cloud.apiv3.model.DiscountLevel>(
        DiscountLevelDao,
        { given, database, useFallback ->
            DiscountLevel.fromApiv3(
                given,
                database,
                useFallback
            )
        }),
        Apiv3Converter<DiscountLevel, cloud.apiv3.model.DiscountLevel> {

        override fun fromApiv3(
            input: cloud.apiv3.model.DiscountLevel,
            posNext: PosNext,
            useFallback: Boolean
        ): DiscountLevel {
            // A null active flag becomes false through the == true test. Null number and name
            // become empty strings. The id is required: if it is missing, a NextException with
            // GENERAL_ERROR is thrown and no partial object is built.
            return DiscountLevel(
                active = input.active == true,
                level = input.level,
                id = input.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                number = input.number.orEmpty(),
                name = input.name.orEmpty()
            )
        }

        // A null level stays null when copied back into the apiv3 model.
        override fun toApiv3(input: DiscountLevel) = cloud.apiv3.model.DiscountLevel(
            active = input.active,
            id = input.id,
            level = input.level,
            name = input.name,
            number = input.number,
        )

        // Builds an inactive placeholder from a reference. A missing id becomes UUIDNIL, a missing
        // number or name becomes "Deleted", and level is null.
        override fun toFallback(input: ModelReference): DiscountLevel =
            DiscountLevel(
                id = input.id ?: UUIDNIL,
                number = input.number ?: "Deleted",
                name = input.name ?: "Deleted",
                level = null,
                active = false
            )
    }

    /**
     * Calls the companion so that instance and companion conversions cannot drift apart.
     */
    override fun toApiv3(): cloud.apiv3.model.DiscountLevel {
        return Companion.toApiv3(this)
    }
}
