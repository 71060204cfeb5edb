/*
 * Converts a number range configuration between the local serializable model and the cloud apiv3
 * model, in both directions. The companion object is both the converter and a reference converter
 * built on NumberRangeConfigurationDao. The lambda it passes to that reference converter forwards
 * to fromApiv3. The instance toApiv3 hands off to the companion. When a reference has to be
 * resolved without a full record, toFallback builds a placeholder.
 */
package net.selsania.korona.pos.next.core.data.models.numberRange

import cloud.apiv3.model.NumberRange
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.NumberRangeConfigurationDao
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

/**
 * The id needs UUIDSerializer because kotlinx.serialization has no built-in UUID serializer. The
 * number and name fields default to empty strings.
 */
@Serializable
data class NumberRangeConfiguration(
        val active: Boolean,
        val numberRanges: List<NumberRange>,
        @Serializable(UUIDSerializer::class) override val id: UUID,
        override val number: String = "",
        override val name: String = ""
) : IdNumberNameModel,
        ToApiv3Convertable<cloud.apiv3.model.NumberRangeConfiguration> {

    override fun toApiv3(): cloud.apiv3.model.NumberRangeConfiguration = Companion.toApiv3(this)

    /**
     * The lambda passes its three arguments positionally to fromApiv3, so the second one arrives
     * as posNext.
     */
    companion object : ReferenceConverter<NumberRangeConfiguration, cloud.apiv3.model.NumberRangeConfiguration>(
            NumberRangeConfigurationDao,
            { it, database, useFallback -> NumberRangeConfiguration.fromApiv3(it, database, useFallback) },
    ),
            Apiv3Converter<NumberRangeConfiguration, cloud.apiv3.model.NumberRangeConfiguration> {
        override fun fromApiv3(
                input: cloud.apiv3.model.NumberRangeConfiguration,
                posNext: PosNext,
                useFallback: Boolean,
        ): NumberRangeConfiguration {
            // Null optional fields are replaced with defaults: active becomes false, numberRanges
            // an empty list, and number and name empty strings. Only a missing id throws
            // NextException with GENERAL_ERROR. The useFallback flag is not read here.
            return NumberRangeConfiguration(
                    input.active ?: false,
                    input.numberRanges ?: listOf(),
                    input.id ?: throw NextException(
                            "No value was present for type ${UUID::class.simpleName}.",
                            MessageKey.GENERAL_ERROR,
                    ),
                    input.number ?: "",
                    input.name ?: ""
            )
        }

        override fun toApiv3(input: NumberRangeConfiguration): cloud.apiv3.model.NumberRangeConfiguration {
            return cloud.apiv3.model.NumberRangeConfiguration(
                    active = input.active,
                    id = input.id,
                    name = input.name,
                    number = input.number,
                    numberRanges = input.numberRanges
            )
        }

        // The placeholder is inactive and has no ranges. Missing fields fall back to UUIDNIL for
        // the id and "Deleted" for number and name. For example, a reference with an id but no
        // name keeps that id and gets the name "Deleted".
        override fun toFallback(input: cloud.apiv3.model.ModelReference): NumberRangeConfiguration {
            return NumberRangeConfiguration(
                    false,
                    listOf(),
                    input.id ?: UUIDNIL,
                    input.number ?: "Deleted",
                    input.name ?: "Deleted"
            )
        }
    }
}
