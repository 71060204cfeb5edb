/*
 * Converts a voucher's discount calculation between this app's serializable model and the API v3
 * model, in both directions. The data class holds an optional layer reference, an optional decimal
 * operand and a required Operator. Its companion maps whole objects, while Operator's companion
 * maps the enum constants one to one and wraps them in an EnumWrapper. The instance toApiv3
 * methods only delegate to these companions, so all mapping logic lives there.
 */
package net.selsania.korona.pos.next.core.data.models.voucher

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.VoucherConfigurationDiscountCalculation as Apiv3Model

import java.math.BigDecimal

import kotlinx.serialization.Serializable

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Business attributes of a voucher which may be used as a discount.
 */
@Serializable
data class VoucherConfigurationDiscountCalculation(
    val layer: ModelReference? = null,

    @Serializable(with = BigDecimalSerializer::class)
    val operand: BigDecimal? = null,

    val operator: Operator,
) : ToApiv3Convertable<Apiv3Model> {

    /**
     * Incoming conversion needs layer and operator, and throws NextException with GENERAL_ERROR if
     * either is absent. The operand is copied unchanged and may stay null, and useFallback is not
     * read.
     */
    companion object : Apiv3Converter<VoucherConfigurationDiscountCalculation, Apiv3Model> {

        //region Conversions
        override fun fromApiv3(
            input: Apiv3Model,
            posNext: PosNext,
            useFallback: Boolean
        ) = VoucherConfigurationDiscountCalculation(
            layer = input.layer?.let { ModelReference.fromApiv3(it, posNext) }
                ?: throw NextException(
                    "No value was present for type ${cloud.apiv3.model.ModelReference::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
            operand = input.operand,
            operator = input.operator?.let { Operator.fromApiv3(it, posNext) }
                ?: throw NextException(
                    "No value was present for type ${EnumWrapper::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                )
        )

        /**
         * A null layer is passed on as null here, unlike fromApiv3, which rejects it. The operator
         * always converts because its property is non-null.
         */
        override fun toApiv3(
            input: VoucherConfigurationDiscountCalculation
        ) = Apiv3Model(
            input.layer?.toApiv3(),
            input.operand,
            input.operator.toApiv3()
        )
        //endregion Conversions
    }

    /**
     * Defines if the voucher provides an actual value (minus) or a percentage based calculation
     * for the discount.
     */
    enum class Operator : ToApiv3EnumConvertable<Apiv3Model.OperatorEnum> {
        MINUS,
        PERCENTAGE;

        override fun toApiv3(): EnumWrapper<Apiv3Model.OperatorEnum> = Companion.toApiv3Enum(this)

        companion object : Apiv3EnumConverter<Operator, Apiv3Model.OperatorEnum>() {
            // Both when expressions list every constant with no else branch, so a constant added
            // on either side stops compilation until its mapping is written.
            override fun fromApiv3(
                input: Apiv3Model.OperatorEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): Operator = when (input) {
                Apiv3Model.OperatorEnum.MINUS -> MINUS
                Apiv3Model.OperatorEnum.PERCENTAGE -> PERCENTAGE
            }

            override fun toApiv3(input: Operator): Apiv3Model.OperatorEnum = when (input) {
                MINUS -> Apiv3Model.OperatorEnum.MINUS
                PERCENTAGE -> Apiv3Model.OperatorEnum.PERCENTAGE
            }

            // For PERCENTAGE, the wrapper holds the name "PERCENTAGE", a one-element array with
            // that API constant, and the API enum's class.
            override fun toApiv3Enum(input: Operator): EnumWrapper<Apiv3Model.OperatorEnum> {
                val value = toApiv3(input)
                return EnumWrapper(value.name, arrayOf(value), Apiv3Model.OperatorEnum::class)
            }
        }
    }

    /**
     * Delegating to the companion keeps instance and companion conversion identical.
     */
    override fun toApiv3(): Apiv3Model = Companion.toApiv3(this)
}
