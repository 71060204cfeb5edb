/*
 * Holds a point-of-sale profile's settings as a kotlinx-serializable value shaped after
 * cloud.apiv3.model.PosProfile, which it declares it converts to. Only active, id, number and name
 * must be supplied. Every other property defaults to null or an empty collection, so decoding
 * input that omits them still builds an object, while a missing required field fails decoding. The
 * nested enums each hold their matching API enum constant, exposed as apiEnum through the
 * conversion interface.
 */
package net.selsania.korona.pos.next.core.data.models.pos

import cloud.apiv3.model.PaymentServiceConfiguration
import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.TimePeriod
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable

/**
 * The defaulted settings come before the required id, number and name, so callers should build
 * instances with named arguments. A null Boolean, Int or TimePeriod is a separate state from false
 * or zero, and code reading these settings must decide what null means. The id needs
 * UUIDSerializer because kotlinx.serialization has no built-in serializer for java.util.UUID.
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
    override val name: String,
) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.PosProfile> {
    // Each constant stores its API counterpart, so converting a theme is a field read and does not
    // depend on matching names. Adding a constant here needs a matching PosThemeEnum value to pass
    // in.
    enum class PosTheme(override val apiEnum: cloud.apiv3.model.PosProfile.PosThemeEnum) :
        ToApiv3EnumConvertable<cloud.apiv3.model.PosProfile.PosThemeEnum> {
        /**
         * The constant names match the API names, but only the constructor argument decides which
         * API value is produced.
         */
        DARK(cloud.apiv3.model.PosProfile.PosThemeEnum.DARK),
        LIGHT(cloud.apiv3.model.PosProfile.PosThemeEnum.LIGHT),
    }

    // Pairs each action with an UnknownNumberActionEnum constant in the same way as PosTheme.
    // Renaming or reordering these entries does not change the API value they convert to.
    enum class UnknownNumberAction(override val apiEnum: cloud.apiv3.model.PosProfile.UnknownNumberActionEnum) :
        ToApiv3EnumConvertable<cloud.apiv3.model.PosProfile.UnknownNumberActionEnum> {
        ASK_FOR_ACTION(cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.ASK_FOR_ACTION),
        PRESET_CREATE_NEW_BLUE_CUSTOMER(cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.PRESET_CREATE_NEW_BLUE_CUSTOMER),
        PRESET_CREATE_NEW_GREEN_CUSTOMER(cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.PRESET_CREATE_NEW_GREEN_CUSTOMER),
        PRESET_CREATE_NEW_ORANGE_CUSTOMER(cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.PRESET_CREATE_NEW_ORANGE_CUSTOMER),
        /**
         * The four PRESET_CREATE_NEW_* entries differ only by colour. Each must pass its own
         * colour's API constant, because a wrong pairing would still compile and would convert to
         * the wrong value without any error.
         */
        PRESET_CREATE_NEW_RED_CUSTOMER(cloud.apiv3.model.PosProfile.UnknownNumberActionEnum.PRESET_CREATE_NEW_RED_CUSTOMER),
    }
}
