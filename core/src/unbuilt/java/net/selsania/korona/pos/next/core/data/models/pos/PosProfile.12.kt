/*
 * Models a POS profile by its name, with two nested enums: a display theme and an action for
 * unknown numbers. Each enum has a companion that converts to and from the matching cloud.apiv3
 * enum, pairing constants of the same name. An enum constant's own toApiv3 goes through the
 * companion's toApiv3Enum, which calls toApiv3 and packs the result into an EnumWrapper. No state
 * is kept between calls, and the calls need no set order.
 */
package net.selsania.korona.pos.next.core.data.models.pos

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable

@Serializable
class PosProfile(
    override val name: String,
) : IdNumberNameModel,
        ToApiv3Convertable<cloud.apiv3.model.PosProfile> {

    enum class PosTheme : ToApiv3EnumConvertable<cloud.apiv3.model.PosProfile.PosThemeEnum> {
        CLASSIC,
        FLAT;

        companion object : Apiv3EnumConverter<PosTheme, cloud.apiv3.model.PosProfile.PosThemeEnum>() {
            /**
             * Ignores posNext and useFallback, because every API value has a fixed counterpart.
             * The when has no else branch, so an API constant added later stops this from
             * compiling until it is mapped.
             */
            override fun fromApiv3(
                input: cloud.apiv3.model.PosProfile.PosThemeEnum,
                posNext: PosNext,
                useFallback: Boolean,
            ): PosTheme {
                return when (input) {
                    cloud.apiv3.model.PosProfile.PosThemeEnum.CLASSIC -> CLASSIC
                    cloud.apiv3.model.PosProfile.PosThemeEnum.FLAT -> FLAT
                }
            }

            override fun toApiv3(
                input: PosTheme,
            ): cloud.apiv3.model.PosProfile.PosThemeEnum {
                return when (input) {
                    CLASSIC -> cloud.apiv3.model.PosProfile.PosThemeEnum.CLASSIC
                    FLAT -> cloud.apiv3.model.PosProfile.PosThemeEnum.FLAT
                }
            }

            // Wraps the converted API value together with its enum class
            override fun toApiv3Enum(
                input: PosTheme,
            ): EnumWrapper<cloud.apiv3.model.PosProfile.PosThemeEnum> {
                val value = toApiv3(input)
                // The wrapper gets the constant's name, a one-element array holding the constant,
                // and its enum class; FLAT gives the name FLAT and the array [FLAT].
                return EnumWrapper(value.name, arrayOf(value), cloud.apiv3.model.PosProfile.PosThemeEnum::class)
            }
        }

        /**
         * Lets a constant convert itself; PosTheme.CLASSIC.toApiv3() yields a wrapper around
         * PosThemeEnum.CLASSIC.
         */
        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.PosProfile.PosThemeEnum> {
            return toApiv3Enum(this)
        }
    }

    enum class UnknownNumberAction : ToApiv3EnumConvertable<cloud.apiv3.model.PosProfile.UnknownNumberActionEnum> {
        CARRY_ON_WITH_MESSAGE,
        HOLD_ON_WITH_DIALOG,
        EXTERNAL_SYSTEM_CALL;

        companion object : Apiv3EnumConverter<UnknownNumberAction, cloud.apiv3.model.PosProfile.UnknownNumberActionEnum>() {
            /**
             * Same name-for-name mapping as PosTheme, and the flags are unused here too, so each
             * of the three constants converts the same way whatever they are.
             */
            override fun fromApiv3(
                input: cloud.apiv3.model.PosProfile.UnknownNumberActionEnum,
                posNext: PosNext,
                useFallback: Boolean,
            ): UnknownNumberAction {
                return when (input) {
                    cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.CARRY_ON_WITH_MESSAGE -> CARRY_ON_WITH_MESSAGE
                    cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.HOLD_ON_WITH_DIALOG -> HOLD_ON_WITH_DIALOG
                    cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.EXTERNAL_SYSTEM_CALL -> EXTERNAL_SYSTEM_CALL
                }
            }

            override fun toApiv3(
                input: UnknownNumberAction,
            ): cloud.apiv3.model.PosProfile.UnknownNumberActionEnum {
                return when (input) {
                    CARRY_ON_WITH_MESSAGE -> cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.CARRY_ON_WITH_MESSAGE
                    HOLD_ON_WITH_DIALOG -> cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.HOLD_ON_WITH_DIALOG
                    EXTERNAL_SYSTEM_CALL -> cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.EXTERNAL_SYSTEM_CALL
                }
            }

            // Wraps the converted API value together with its enum class
            override fun toApiv3Enum(
                input: UnknownNumberAction,
            ): EnumWrapper<cloud.apiv3.model.PosProfile.UnknownNumberActionEnum> {
                val value = toApiv3(input)
                // HOLD_ON_WITH_DIALOG becomes a wrapper named HOLD_ON_WITH_DIALOG holding that
                // single API constant.
                return EnumWrapper(value.name, arrayOf(value), cloud.apiv3.model.PosProfile.UnknownNumberActionEnum::class)
            }
        }

        /**
         * Delegates to the companion, so the mapping for both directions stays in one place.
         */
        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.PosProfile.UnknownNumberActionEnum> {
            return toApiv3Enum(this)
        }
    }

}
