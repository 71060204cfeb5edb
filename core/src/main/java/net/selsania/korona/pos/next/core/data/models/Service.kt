/*
 * Converts a payment service configuration between the app's serializable model and the
 * cloud.apiv3 model, and picks the payment handler that matches its type. Service holds an
 * optional parameter, a processing mode and a type. Its companion converts whole objects by
 * calling the nested enums' companions, which map each constant one to one by name in both
 * directions. Reading from the API fills a missing mode with NONE and a missing type with CASH, so
 * the model's two enum fields are non-null. Type then resolves to a PaymentTypeService through
 * toPaymentService.
 */
package net.selsania.korona.pos.next.core.data.models

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.payments.CashPaymentService
import net.selsania.korona.pos.next.core.payments.CreditAuthorizationTerminalPaymentService
import net.selsania.korona.pos.next.core.payments.KoronaPrepaidPaymentService
import net.selsania.korona.pos.next.core.payments.MerchantwarePaymentService
import net.selsania.korona.pos.next.core.payments.MercuryPaymentService
import net.selsania.korona.pos.next.core.payments.PaymentTypeService

/**
 * The model is Serializable, so it can be stored or sent as is; parameter is optional and defaults
 * to null, while processingMode and type must always be present.
 */
@Serializable
data class Service(
    val parameter: String? = null,
    val processingMode: ProcessingMode,
    val type: Type
) : ToApiv3Convertable<cloud.apiv3.model.Service> {

    companion object : Apiv3Converter<Service, cloud.apiv3.model.Service> {
        /**
         * Null enum fields from the API are replaced by defaults: for example, an API service with
         * processingMode PRE_AUTH and type null becomes Service(parameter, PRE_AUTH, CASH), and
         * one with both null becomes Service(parameter, NONE, CASH). Parameter is passed through
         * unchanged, null included.
         */
        override fun fromApiv3(
            input: cloud.apiv3.model.Service,
            posNext: PosNext,
            useFallback: Boolean
        ): Service = Service(
            parameter = input.parameter,
            processingMode = input.processingMode
                ?.let { ProcessingMode.fromApiv3(it, posNext) }
                ?: ProcessingMode.NONE,
            type = input.type
                ?.let { Type.fromApiv3(it, posNext) }
                ?: Type.CASH
        )

        /**
         * Each enum field is converted by its own toApiv3, and parameter is copied as is, so a
         * null parameter stays null in the API object.
         */
        override fun toApiv3(
            input: Service
        ): cloud.apiv3.model.Service = cloud.apiv3.model.Service(
            parameter = input.parameter,
            processingMode = input.processingMode.toApiv3(),
            type = input.type.toApiv3()
        )
    }

    /**
     * The instance method delegates to the companion so that both call paths share one mapping.
     */
    override fun toApiv3(): cloud.apiv3.model.Service {
        return Companion.toApiv3(this)
    }

    /**
     * The constants mirror the names of cloud.apiv3.model.Service.TypeEnum; the two converters
     * below must stay in step with that enum.
     */
    enum class Type : ToApiv3EnumConvertable<cloud.apiv3.model.Service.TypeEnum> {
        CASH,
        MERCHANTWARE,
        MERCURY,
        KORONA_PREPAID,
        CREDIT_AUTHORIZATION_TERMINAL;

        companion object : Apiv3EnumConverter<Type, cloud.apiv3.model.Service.TypeEnum>() {
            override fun fromApiv3(
                input: cloud.apiv3.model.Service.TypeEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): Type {
                // This when is used as an expression, so it has to cover every API constant; a new
                // constant in TypeEnum stops compilation here until it is mapped.
                return when (input) {
                    cloud.apiv3.model.Service.TypeEnum.CASH -> CASH
                    cloud.apiv3.model.Service.TypeEnum.MERCHANTWARE -> MERCHANTWARE
                    cloud.apiv3.model.Service.TypeEnum.MERCURY -> MERCURY
                    cloud.apiv3.model.Service.TypeEnum.KORONA_PREPAID -> KORONA_PREPAID
                    cloud.apiv3.model.Service.TypeEnum.CREDIT_AUTHORIZATION_TERMINAL -> CREDIT_AUTHORIZATION_TERMINAL
                }
            }

            override fun toApiv3(
                input: Type
            ): cloud.apiv3.model.Service.TypeEnum {
                return when (input) {
                    CASH -> cloud.apiv3.model.Service.TypeEnum.CASH
                    MERCHANTWARE -> cloud.apiv3.model.Service.TypeEnum.MERCHANTWARE
                    MERCURY -> cloud.apiv3.model.Service.TypeEnum.MERCURY
                    KORONA_PREPAID -> cloud.apiv3.model.Service.TypeEnum.KORONA_PREPAID
                    CREDIT_AUTHORIZATION_TERMINAL -> cloud.apiv3.model.Service.TypeEnum.CREDIT_AUTHORIZATION_TERMINAL
                }
            }

            /**
             * The wrapper carries the API constant's name, a one-element array holding that
             * constant, and the API enum class; for example, MERCURY gives EnumWrapper("MERCURY",
             * [TypeEnum.MERCURY], TypeEnum::class).
             */
            override fun toApiv3Enum(
                input: Type
            ): EnumWrapper<cloud.apiv3.model.Service.TypeEnum> {
                val te = toApiv3(input)
                return EnumWrapper(
                    te.name,
                    arrayOf(te),
                    cloud.apiv3.model.Service.TypeEnum::class
                )
            }
        }

        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.Service.TypeEnum> {
            return Companion.toApiv3Enum(this)
        }

        /**
         * Four branches return a referenced object directly, while CREDIT_AUTHORIZATION_TERMINAL
         * builds a new CreditAuthorizationTerminalPaymentService on each call; posNext is read
         * only in that branch.
         */
        fun toPaymentService(posNext: PosNext): PaymentTypeService {
            return when (this) {
                CASH -> CashPaymentService
                MERCHANTWARE -> MerchantwarePaymentService
                MERCURY -> MercuryPaymentService
                KORONA_PREPAID -> KoronaPrepaidPaymentService
                CREDIT_AUTHORIZATION_TERMINAL -> CreditAuthorizationTerminalPaymentService(posNext)
            }
        }
    }

    /**
     * NONE is also the value that Service.fromApiv3 uses when the API leaves processingMode null.
     */
    enum class ProcessingMode : ToApiv3EnumConvertable<cloud.apiv3.model.Service.ProcessingModeEnum> {
        DEFAULT_PAYMENT_PROCESSING,
        PRE_AUTH,
        GENIUS,
        WEB_KEYED,
        WEB_SWIPED,
        NONE;

        companion object : Apiv3EnumConverter<ProcessingMode, cloud.apiv3.model.Service.ProcessingModeEnum>() {
            override fun fromApiv3(
                input: cloud.apiv3.model.Service.ProcessingModeEnum,
                posNext: PosNext,
                useFallback: Boolean
            ): ProcessingMode {
                // Like the Type mapping, this exhaustive when maps each API constant to the model
                // constant of the same name.
                return when (input) {
                    cloud.apiv3.model.Service.ProcessingModeEnum.DEFAULT_PAYMENT_PROCESSING -> DEFAULT_PAYMENT_PROCESSING
                    cloud.apiv3.model.Service.ProcessingModeEnum.PRE_AUTH -> PRE_AUTH
                    cloud.apiv3.model.Service.ProcessingModeEnum.GENIUS -> GENIUS
                    cloud.apiv3.model.Service.ProcessingModeEnum.WEB_KEYED -> WEB_KEYED
                    cloud.apiv3.model.Service.ProcessingModeEnum.WEB_SWIPED -> WEB_SWIPED
                    cloud.apiv3.model.Service.ProcessingModeEnum.NONE -> NONE
                }
            }

            override fun toApiv3(
                input: ProcessingMode
            ): cloud.apiv3.model.Service.ProcessingModeEnum {
                return when (input) {
                    DEFAULT_PAYMENT_PROCESSING -> cloud.apiv3.model.Service.ProcessingModeEnum.DEFAULT_PAYMENT_PROCESSING
                    PRE_AUTH -> cloud.apiv3.model.Service.ProcessingModeEnum.PRE_AUTH
                    GENIUS -> cloud.apiv3.model.Service.ProcessingModeEnum.GENIUS
                    WEB_KEYED -> cloud.apiv3.model.Service.ProcessingModeEnum.WEB_KEYED
                    WEB_SWIPED -> cloud.apiv3.model.Service.ProcessingModeEnum.WEB_SWIPED
                    NONE -> cloud.apiv3.model.Service.ProcessingModeEnum.NONE
                }
            }

            /**
             * Same wrapping as for Type: PRE_AUTH gives EnumWrapper("PRE_AUTH",
             * [ProcessingModeEnum.PRE_AUTH], ProcessingModeEnum::class).
             */
            override fun toApiv3Enum(
                input: ProcessingMode
            ): EnumWrapper<cloud.apiv3.model.Service.ProcessingModeEnum> {
                val pme = toApiv3(input)
                return EnumWrapper(
                    pme.name,
                    arrayOf(pme),
                    cloud.apiv3.model.Service.ProcessingModeEnum::class
                )
            }
        }

        /**
         * Returns the wrapped form rather than the bare API constant, by going through the
         * companion's toApiv3Enum.
         */
        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.Service.ProcessingModeEnum> {
            return Companion.toApiv3Enum(this)
        }
    }
}
