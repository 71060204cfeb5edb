/*
 * Maps a point-of-sale profile between the cloud API model and a local serializable data class,
 * field by field in both directions. fromApiv3 fills the local class, turns missing lists and sets
 * into empty ones, and hands nested values such as time periods, device configurations, model
 * references and the two enums to their own converters with the same PosNext. toApiv3 goes the
 * other way and calls toApiv3 on each nested value. The companion also acts as the reference
 * converter tied to the profile DAO, and it builds an inactive profile from a bare API reference.
 * The nested enums convert one to one and wrap their API constant in an EnumWrapper.
 */
package net.selsania.korona.pos.next.core.data.models.pos

import cloud.apiv3.model.PaymentServiceConfiguration
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.PosProfileDao
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.TimePeriod
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.utils.UUIDNIL

/**
 * Local, serializable form of a profile. Apart from active, id, number and name, every setting is
 * optional. Scalar settings use null for "not set", while collections default to empty and are
 * never null, so callers test for emptiness rather than null. id is serialized through
 * UUIDSerializer.
 */
@Serializable
data class PosProfile(
    val active: Boolean,
    val autoReceiptPrint: Boolean? = null,
    val autoResetQuickAccessPad: Boolean? = null,
    val automaticCashierLogoutInterval: TimePeriod? = null,
    val automaticCashierLogoutLockCashier: Boolean? = null,
    val automaticCustomerCreationFromCustomerOrder: Boolean? = null,
    val automaticEndOfDayInterval: TimePeriod? = null,
    val automaticPaymentFinalization: Boolean? = null,
    val cashierPasswordRequired: Boolean? = null,
    val centInput: Boolean? = null,
    val designateBalanceDifference: Boolean? = null,
    val deviceProfileConfigurations: Set<DeviceConfiguration> = emptySet(),
    val digitalReceipt: Boolean? = null,
    val digitalSignature: Boolean? = null,
    val easyRepeatProductEnabled: Boolean? = null,
    val endOfDayReportEnabled: Boolean? = null,
    val endOfDayStatementAfterwards: Boolean? = null,
    val externalSystemCallsOnBookDeliveryNote: List<ModelReference> = emptyList(),
    val externalSystemCallsOnBookFirstSale: List<ModelReference> = emptyList(),
    val externalSystemCallsOnBookReceipt: List<ModelReference> = emptyList(),
    val externalSystemCallsOnLoginCashier: List<ModelReference> = emptyList(),
    val externalSystemCallsOnLogoutCashier: List<ModelReference> = emptyList(),
    val externalSystemCallsOnOpenNonEmptyReceipt: List<ModelReference> = emptyList(),
    val externalSystemCallsOnRejectReceipt: List<ModelReference> = emptyList(),
    val externalSystemCallsOnReverseReceipt: List<ModelReference> = emptyList(),
    val externalSystemCallsOnTotalReceipt: List<ModelReference> = emptyList(),
    val externalSystemCallsOnVoidReceipt: List<ModelReference> = emptyList(),
    val forceClosedDrawer: Boolean? = null,
    val invoicingReceiptCopies: Int? = null,
    val kioskMode: Boolean? = null,
    val mandatoryReturnReason: Boolean? = null,
    val masterDataRefreshInterval: TimePeriod? = null,
    val maxBalanceAttempts: Int? = null,
    val orderNumberRequired: Boolean? = null,
    val paymentServiceConfigurations: Set<PaymentServiceConfiguration> = emptySet(),
    val posTheme: PosTheme? = null,
    val receiptLayoutConfiguration: ModelReference? = null,
    val reportFile: ModelReference? = null,
    val requirePaymentAmountInput: Boolean? = null,
    val restrictToOneParkedReceipt: Boolean? = null,
    val showBankNotesForPaymentDenominationOnly: Boolean? = null,
    val showReceiptPrintButtonOnOpenedDrawer: Boolean? = null,
    val tableServiceInterval: TimePeriod? = null,
    val templateProduct: ModelReference? = null,
    val unknownNumberAction: UnknownNumberAction? = null,
    val unknownNumberExternalSystemCall: ModelReference? = null,
    val wideScreenLayout: Boolean? = null,
    @Serializable(with = UUIDSerializer::class) override val id: UUID,
    override val number: String,
    override val name: String
) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.PosProfile> {
    // Delegates to the companion, so the instance form and Companion.toApiv3(profile) give the
    // same result.
    override fun toApiv3(): cloud.apiv3.model.PosProfile = Companion.toApiv3(this)

    // Converts between API profiles and local profiles, loading them through the profile DAO, and
    // builds placeholders for references that no longer resolve.
    companion object : ReferenceConverter<PosProfile, cloud.apiv3.model.PosProfile>(PosProfileDao, { it, posNext, useFallback ->
        PosProfile.fromApiv3(it, posNext, useFallback)
    }), Apiv3Converter<PosProfile, cloud.apiv3.model.PosProfile> {
        // Builds a local profile from an API profile. The ReferenceConverter base receives a
        // lambda that forwards here with the same posNext and useFallback. The nested converters
        // below are called with posNext only.
        override fun fromApiv3(
            input: cloud.apiv3.model.PosProfile,
            posNext: PosNext,
            useFallback: Boolean,
        ): PosProfile {
            // Inside run, the unqualified names on the right of each argument resolve to the
            // properties of input, while the names on the left are the local constructor's
            // parameter names. Missing identity fields get defaults. A null id becomes a fresh
            // random UUID, so two conversions of the same id-less input give different ids. A null
            // number or name becomes an empty string.
            return input.run {
                // active is the one required flag. The check input.active == true maps both null
                // and false to false, so an API profile with active unset converts to an inactive
                // profile. Other Boolean, Int and enum settings keep null as null.
                PosProfile(
                    active = input.active == true,
                    autoReceiptPrint = autoReceiptPrint,
                    autoResetQuickAccessPad = autoResetQuickAccessPad,
                    automaticCashierLogoutInterval = automaticCashierLogoutInterval?.let {
                        // A nested period is converted only when present. A null interval stays
                        // null and does not become a zero period.
                        TimePeriod.fromApiv3(it, posNext)
                    },
                    automaticCashierLogoutLockCashier = automaticCashierLogoutLockCashier,
                    automaticCustomerCreationFromCustomerOrder = automaticCustomerCreationFromCustomerOrder,
                    automaticEndOfDayInterval = automaticEndOfDayInterval?.let { TimePeriod.fromApiv3(it, posNext) },
                    automaticPaymentFinalization = automaticPaymentFinalization,
                    cashierPasswordRequired = cashierPasswordRequired,
                    centInput = centInput,
                    designateBalanceDifference = designateBalanceDifference,
                    deviceProfileConfigurations = deviceProfileConfigurations?.map {
                        // Converted configurations are collected into a set, so two inputs that
                        // convert to equal DeviceConfiguration values collapse to one. A null API
                        // set becomes an empty set.
                        DeviceConfiguration.fromApiv3(it, posNext)
                    }?.toSet() ?: emptySet(),
                    digitalReceipt = digitalReceipt,
                    digitalSignature = digitalSignature,
                    easyRepeatProductEnabled = easyRepeatProductEnabled,
                    endOfDayReportEnabled = endOfDayReportEnabled,
                    endOfDayStatementAfterwards = endOfDayStatementAfterwards,
                    externalSystemCallsOnBookDeliveryNote = externalSystemCallsOnBookDeliveryNote?.map {
                        // A null API list becomes an empty list, and element order is kept, so
                        // converting back yields an empty list rather than null. The same pattern
                        // repeats for each externalSystemCallsOn list that follows.
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnBookFirstSale = externalSystemCallsOnBookFirstSale?.map {
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnBookReceipt = externalSystemCallsOnBookReceipt?.map {
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnLoginCashier = externalSystemCallsOnLoginCashier?.map {
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnLogoutCashier = externalSystemCallsOnLogoutCashier?.map {
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnOpenNonEmptyReceipt = externalSystemCallsOnOpenNonEmptyReceipt?.map {
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnRejectReceipt = externalSystemCallsOnRejectReceipt?.map {
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnReverseReceipt = externalSystemCallsOnReverseReceipt?.map {
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnTotalReceipt = externalSystemCallsOnTotalReceipt?.map {
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnVoidReceipt = externalSystemCallsOnVoidReceipt?.map {
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    forceClosedDrawer = forceClosedDrawer,
                    invoicingReceiptCopies = invoicingReceiptCopies,
                    kioskMode = kioskMode,
                    mandatoryReturnReason = mandatoryReturnReason,
                    masterDataRefreshInterval = masterDataRefreshInterval?.let { TimePeriod.fromApiv3(it, posNext) },
                    maxBalanceAttempts = maxBalanceAttempts,
                    orderNumberRequired = orderNumberRequired,
                    paymentServiceConfigurations = paymentServiceConfigurations ?: emptySet(),
                    posTheme = posTheme?.let { PosTheme.fromApiv3(it, posNext) },
                    receiptLayoutConfiguration = receiptLayoutConfiguration?.let { ModelReference.fromApiv3(it, posNext) },
                    reportFile = reportFile?.let { ModelReference.fromApiv3(it, posNext) },
                    requirePaymentAmountInput = requirePaymentAmountInput,
                    restrictToOneParkedReceipt = restrictToOneParkedReceipt,
                    showBankNotesForPaymentDenominationOnly = showBankNotesForPaymentDenominationOnly,
                    showReceiptPrintButtonOnOpenedDrawer = showReceiptPrintButtonOnOpenedDrawer,
                    tableServiceInterval = tableServiceInterval?.let { TimePeriod.fromApiv3(it, posNext) },
                    templateProduct = templateProduct?.let { ModelReference.fromApiv3(it, posNext) },
                    unknownNumberAction = unknownNumberAction?.let { UnknownNumberAction.fromApiv3(it, posNext) },
                    unknownNumberExternalSystemCall = unknownNumberExternalSystemCall?.let {
                        // Unlike the reference lists above, single references stay null when
                        // absent.
                        ModelReference.fromApiv3(it, posNext)
                    },
                    wideScreenLayout = wideScreenLayout,
                    id = input.id ?: UUID.randomUUID(),
                    number = input.number ?: "",
                    name = input.name ?: "",
                )
            }
        }

        // Reverse mapping. Nullable settings pass through unchanged, nested values are converted
        // by their own toApiv3, and collections are always sent as non-null values, empty when the
        // profile has none. The id goes out as held, which includes a random id assigned during
        // fromApiv3 or UUIDNIL from toFallback.
        override fun toApiv3(input: PosProfile): cloud.apiv3.model.PosProfile = with(input) {
            // Device configurations are mapped into a new mutable set. Payment service
            // configurations are already API types, so they are copied element by element into a
            // new set without conversion. The two enum fields carry the EnumWrapper produced by
            // the enums' instance toApiv3.
            cloud.apiv3.model.PosProfile(
                active = active,
                autoReceiptPrint = autoReceiptPrint,
                autoResetQuickAccessPad = autoResetQuickAccessPad,
                automaticCashierLogoutInterval = automaticCashierLogoutInterval?.toApiv3(),
                automaticCashierLogoutLockCashier = automaticCashierLogoutLockCashier,
                automaticCustomerCreationFromCustomerOrder = automaticCustomerCreationFromCustomerOrder,
                automaticEndOfDayInterval = automaticEndOfDayInterval?.toApiv3(),
                automaticPaymentFinalization = automaticPaymentFinalization,
                cashierPasswordRequired = cashierPasswordRequired,
                centInput = centInput,
                designateBalanceDifference = designateBalanceDifference,
                deviceProfileConfigurations = deviceProfileConfigurations.mapTo(mutableSetOf()) { it.toApiv3() },
                digitalReceipt = digitalReceipt,
                digitalSignature = digitalSignature,
                easyRepeatProductEnabled = easyRepeatProductEnabled,
                endOfDayReportEnabled = endOfDayReportEnabled,
                endOfDayStatementAfterwards = endOfDayStatementAfterwards,
                externalSystemCallsOnBookDeliveryNote = externalSystemCallsOnBookDeliveryNote.map { it.toApiv3() },
                externalSystemCallsOnBookFirstSale = externalSystemCallsOnBookFirstSale.map { it.toApiv3() },
                externalSystemCallsOnBookReceipt = externalSystemCallsOnBookReceipt.map { it.toApiv3() },
                externalSystemCallsOnLoginCashier = externalSystemCallsOnLoginCashier.map { it.toApiv3() },
                externalSystemCallsOnLogoutCashier = externalSystemCallsOnLogoutCashier.map { it.toApiv3() },
                externalSystemCallsOnOpenNonEmptyReceipt = externalSystemCallsOnOpenNonEmptyReceipt.map { it.toApiv3() },
                externalSystemCallsOnRejectReceipt = externalSystemCallsOnRejectReceipt.map { it.toApiv3() },
                externalSystemCallsOnReverseReceipt = externalSystemCallsOnReverseReceipt.map { it.toApiv3() },
                externalSystemCallsOnTotalReceipt = externalSystemCallsOnTotalReceipt.map { it.toApiv3() },
                externalSystemCallsOnVoidReceipt = externalSystemCallsOnVoidReceipt.map { it.toApiv3() },
                forceClosedDrawer = forceClosedDrawer,
                id = id,
                invoicingReceiptCopies = invoicingReceiptCopies,
                kioskMode = kioskMode,
                mandatoryReturnReason = mandatoryReturnReason,
                masterDataRefreshInterval = masterDataRefreshInterval?.toApiv3(),
                maxBalanceAttempts = maxBalanceAttempts,
                name = name,
                number = number,
                orderNumberRequired = orderNumberRequired,
                paymentServiceConfigurations = paymentServiceConfigurations.map { it }.toSet(),
                posTheme = posTheme?.toApiv3(),
                receiptLayoutConfiguration = receiptLayoutConfiguration?.toApiv3(),
                reportFile = reportFile?.toApiv3(),
                requirePaymentAmountInput = requirePaymentAmountInput,
                restrictToOneParkedReceipt = restrictToOneParkedReceipt,
                showBankNotesForPaymentDenominationOnly = showBankNotesForPaymentDenominationOnly,
                showReceiptPrintButtonOnOpenedDrawer = showReceiptPrintButtonOnOpenedDrawer,
                tableServiceInterval = tableServiceInterval?.toApiv3(),
                templateProduct = templateProduct?.toApiv3(),
                unknownNumberAction = unknownNumberAction?.toApiv3(),
                unknownNumberExternalSystemCall = unknownNumberExternalSystemCall?.toApiv3(),
                wideScreenLayout = wideScreenLayout,
            )
        }


        // Builds an inactive profile from an API reference alone. The id falls back to UUIDNIL,
        // name and number each fall back to the literal "Deleted", and every other setting keeps
        // its constructor default of null or empty. Example: a reference with an id, a null name
        // and number "7" gives that id, name "Deleted", number "7" and active false.
        override fun toFallback(input: cloud.apiv3.model.ModelReference): PosProfile {
            return PosProfile(
                id = input.id ?: UUIDNIL,
                active = false,
                name = input.name ?: "Deleted",
                number = input.number ?: "Deleted",
            )
        }
    }

    // Theme setting with two constants, each paired with the API constant of the same name.
    enum class PosTheme : ToApiv3EnumConvertable<cloud.apiv3.model.PosProfile.PosThemeEnum> {
        CLASSIC,
        FLAT;

        /**
         * Both when expressions below list every constant without an else branch. Adding a
         * constant on either side therefore stops compilation until both mappings are updated.
         */
        companion object : Apiv3EnumConverter<PosTheme, cloud.apiv3.model.PosProfile.PosThemeEnum>() {
            /**
             * The result depends only on input. posNext and useFallback are part of the overridden
             * signature and do not change the outcome.
             */
            override fun fromApiv3(
                input: cloud.apiv3.model.PosProfile.PosThemeEnum,
                posNext: PosNext,
                useFallback: Boolean,
            ): PosTheme {
                // Example: PosThemeEnum.FLAT yields FLAT, and PosThemeEnum.CLASSIC yields CLASSIC.
                return when (input) {
                    cloud.apiv3.model.PosProfile.PosThemeEnum.CLASSIC -> CLASSIC
                    cloud.apiv3.model.PosProfile.PosThemeEnum.FLAT -> FLAT
                }
            }

            /**
             * Exact inverse of fromApiv3, so a round trip returns the starting constant.
             */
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
                // The API constant is computed once, so the wrapper's name string and its array
                // element come from the same value.
                val value = toApiv3(input)
                // The name passed is the declared constant name from Enum.name, and the array
                // holds that single constant. Example: FLAT maps to PosThemeEnum.FLAT, which gives
                // a wrapper built from "FLAT", an array containing PosThemeEnum.FLAT, and the
                // PosThemeEnum class.
                return EnumWrapper(value.name, arrayOf(value), cloud.apiv3.model.PosProfile.PosThemeEnum::class)
            }
        }

        /**
         * Instance form used by the profile's toApiv3. It returns the wrapper rather than the bare
         * API constant.
         */
        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.PosProfile.PosThemeEnum> {
            return toApiv3Enum(this)
        }
    }

    // Setting with three constants, each paired one to one with the API constant of the same name.
    // The profile keeps the related unknownNumberExternalSystemCall reference as a separate
    // nullable field.
    enum class UnknownNumberAction : ToApiv3EnumConvertable<cloud.apiv3.model.PosProfile.UnknownNumberActionEnum> {
        CARRY_ON_WITH_MESSAGE,
        HOLD_ON_WITH_DIALOG,
        EXTERNAL_SYSTEM_CALL;

        /**
         * Same structure as the theme converter, covering three cases. The same exhaustiveness
         * rule applies, so each new constant needs both when branches.
         */
        companion object : Apiv3EnumConverter<UnknownNumberAction, cloud.apiv3.model.PosProfile.UnknownNumberActionEnum>() {
            /**
             * Depends only on input. Example: HOLD_ON_WITH_DIALOG from the API yields
             * HOLD_ON_WITH_DIALOG.
             */
            override fun fromApiv3(
                input: cloud.apiv3.model.PosProfile.UnknownNumberActionEnum,
                posNext: PosNext,
                useFallback: Boolean,
            ): UnknownNumberAction {
                // Each API constant maps to the local constant with the same name. No case maps to
                // null or to a default.
                return when (input) {
                    cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.CARRY_ON_WITH_MESSAGE -> CARRY_ON_WITH_MESSAGE
                    cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.HOLD_ON_WITH_DIALOG -> HOLD_ON_WITH_DIALOG
                    cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.EXTERNAL_SYSTEM_CALL -> EXTERNAL_SYSTEM_CALL
                }
            }

            /**
             * Inverse of fromApiv3 for all three constants, so converting there and back is
             * lossless.
             */
            override fun toApiv3(
                input: UnknownNumberAction,
            ): cloud.apiv3.model.PosProfile.UnknownNumberActionEnum {
                // Example: EXTERNAL_SYSTEM_CALL maps to
                // UnknownNumberActionEnum.EXTERNAL_SYSTEM_CALL.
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
                // The API constant is computed once and reused for both the name string and the
                // array.
                val value = toApiv3(input)
                // Example: CARRY_ON_WITH_MESSAGE yields a wrapper built from
                // "CARRY_ON_WITH_MESSAGE", a one-element array holding that API constant, and the
                // UnknownNumberActionEnum class.
                return EnumWrapper(value.name, arrayOf(value), cloud.apiv3.model.PosProfile.UnknownNumberActionEnum::class)
            }
        }

        /**
         * Called for the unknownNumberAction field during profile conversion, and returns the
         * wrapper built by the companion.
         */
        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.PosProfile.UnknownNumberActionEnum> {
            return toApiv3Enum(this)
        }
    }
}
