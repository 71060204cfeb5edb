/*
 * Holds the result of a cashier verification and converts it both ways with the apiv3 model. The
 * data class hands its toApiv3 call to its companion converter, and the nested Type enum does the
 * same through its own companion, which wraps the mapped constant in an EnumWrapper. Converting
 * from apiv3 needs a PosNext to resolve the requirement reference, while converting to apiv3 needs
 * nothing beyond the instance.
 */
package net.selsania.korona.pos.next.core.data.models.cashier

import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import java.time.OffsetDateTime
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio

/**
 * Only dateOfBirth and selectedOption have defaults, so kotlinx serialization treats failed,
 * finishTime, requirement and type as required keys even when their value may be null.
 */
@Serializable
data class CashierVerificationResult(
    @Serializable(with = OffsetDateTimeSerializer::class)
    val dateOfBirth: OffsetDateTime? = null,
    val failed: Boolean?,
    @Serializable(with = OffsetDateTimeSerializer::class)
    val finishTime: OffsetDateTime?,
    val requirement: ModelReference?,
    val selectedOption: String? = null,
    val type: Type
) : ToApiv3Convertable<cloud.apiv3.model.CashierVerificationResult> {

    override fun toApiv3(): cloud.apiv3.model.CashierVerificationResult {
        // Delegates to the companion so both conversion directions are kept in one place.
        return CashierVerificationResult.toApiv3(this)
    }

    companion object :
        Apiv3Converter<CashierVerificationResult, cloud.apiv3.model.CashierVerificationResult> {
        override fun fromApiv3(
            input: cloud.apiv3.model.CashierVerificationResult,
            posNext: PosNext,
            useFallback: Boolean
        ): CashierVerificationResult {
            // The useFallback flag is accepted but not used here, and the requirement becomes null
            // when fromApiv3OrNull cannot build a reference.
            return CashierVerificationResult(
                dateOfBirth = input.dateOfBirth,
                failed = input.failed,
                finishTime = input.finishTime,
                requirement = ModelReference.fromApiv3OrNull(input.requirement, posNext),
                selectedOption = input.selectedOption,
                // Unknown or missing types fall back to OK
                type = input.type?.let { Type.fromApiv3(it, posNext) } ?: Type.OK
            )
        }

        override fun toApiv3(
            input: CashierVerificationResult
        ): cloud.apiv3.model.CashierVerificationResult {
            // Both timestamps pass through truncateForStudio and a null stays null. The type is
            // always sent because the local field is non-null.
            return cloud.apiv3.model.CashierVerificationResult(
                dateOfBirth = input.dateOfBirth?.truncateForStudio(),
                failed = input.failed,
                finishTime = input.finishTime?.truncateForStudio(),
                requirement = input.requirement?.toApiv3(),
                selectedOption = input.selectedOption,
                type = input.type.toApiv3()
            )
        }
    }

    /**
     * Each of the four constants maps one-to-one to the apiv3 TypeEnum constant of the same name.
     */
    enum class Type : ToApiv3EnumConvertable<cloud.apiv3.model.CashierVerificationResult.TypeEnum> {
        AGE,
        OK,
        OPTION_SELECTION,
        YES_NO;

        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.CashierVerificationResult.TypeEnum> {
            // Goes through the companion so the wrapper is built the same way everywhere.
            return Type.toApiv3Enum(this)
        }

        companion object :
            Apiv3EnumConverter<Type, cloud.apiv3.model.CashierVerificationResult.TypeEnum>() {
            override fun fromApiv3(
                input: cloud.apiv3.model.CashierVerificationResult.TypeEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): Type = when (input) {
                cloud.apiv3.model.CashierVerificationResult.TypeEnum.AGE -> AGE
                cloud.apiv3.model.CashierVerificationResult.TypeEnum.OK -> OK
                cloud.apiv3.model.CashierVerificationResult.TypeEnum.OPTION_SELECTION -> OPTION_SELECTION
                cloud.apiv3.model.CashierVerificationResult.TypeEnum.YES_NO -> YES_NO
            }

            override fun toApiv3(input: Type): cloud.apiv3.model.CashierVerificationResult.TypeEnum {
                return when (input) {
                    OK -> cloud.apiv3.model.CashierVerificationResult.TypeEnum.OK
                    AGE -> cloud.apiv3.model.CashierVerificationResult.TypeEnum.AGE
                    OPTION_SELECTION -> cloud.apiv3.model.CashierVerificationResult.TypeEnum.OPTION_SELECTION
                    YES_NO -> cloud.apiv3.model.CashierVerificationResult.TypeEnum.YES_NO
                }
            }

            /**
             * Builds a wrapper around the single mapped constant. For example, YES_NO gives name
             * "YES_NO", values holding only TypeEnum.YES_NO, and kClass set to the TypeEnum class.
             */
            override fun toApiv3Enum(input: Type): EnumWrapper<cloud.apiv3.model.CashierVerificationResult.TypeEnum> {
                val value = Type.toApiv3(input)
                return EnumWrapper<cloud.apiv3.model.CashierVerificationResult.TypeEnum>(
                    name = value.name,
                    values = arrayOf(value),
                    kClass = cloud.apiv3.model.CashierVerificationResult.TypeEnum::class
                )
            }
        }
    }
}
