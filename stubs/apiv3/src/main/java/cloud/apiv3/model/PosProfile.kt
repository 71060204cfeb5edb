// Stand-in for PosProfile of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class PosProfile(
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    @property:Deprecated("USED PosProfile.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
    @property:Deprecated("USED PosProfile.cashierPasswordRequired", level = DeprecationLevel.ERROR) val cashierPasswordRequired: Boolean? = null,
    @property:Deprecated("USED PosProfile.posTheme", level = DeprecationLevel.ERROR) val posTheme: @Serializable(with = PosProfile.PosThemeEnum.Serializer::class) EnumWrapper<PosProfile.PosThemeEnum>? = null,
    @property:Deprecated("USED PosProfile.wideScreenLayout", level = DeprecationLevel.ERROR) val wideScreenLayout: Boolean? = null,
    @property:Deprecated("USED PosProfile.restrictToOneParkedReceipt", level = DeprecationLevel.ERROR) val restrictToOneParkedReceipt: Boolean? = null,
    @property:Deprecated("USED PosProfile.automaticCashierLogoutLockCashier", level = DeprecationLevel.ERROR) val automaticCashierLogoutLockCashier: Boolean? = null,
    @property:Deprecated("USED PosProfile.endOfDayReportEnabled", level = DeprecationLevel.ERROR) val endOfDayReportEnabled: Boolean? = null,
    @property:Deprecated("USED PosProfile.autoReceiptPrint", level = DeprecationLevel.ERROR) val autoReceiptPrint: Boolean? = null,
    @property:Deprecated("USED PosProfile.invoicingReceiptCopies", level = DeprecationLevel.ERROR) val invoicingReceiptCopies: Int? = null,
    @property:Deprecated("USED PosProfile.forceClosedDrawer", level = DeprecationLevel.ERROR) val forceClosedDrawer: Boolean? = null,
    @property:Deprecated("USED PosProfile.deviceProfileConfigurations", level = DeprecationLevel.ERROR) val deviceProfileConfigurations: Set<DeviceConfiguration>? = null,
    @property:Deprecated("USED PosProfile.paymentServiceConfigurations", level = DeprecationLevel.ERROR) val paymentServiceConfigurations: Set<PaymentServiceConfiguration>? = null,
    @property:Deprecated("USED PosProfile.templateProduct", level = DeprecationLevel.ERROR) val templateProduct: ModelReference? = null,
    @property:Deprecated("USED PosProfile.receiptLayoutConfiguration", level = DeprecationLevel.ERROR) val receiptLayoutConfiguration: ModelReference? = null,
    @property:Deprecated("USED PosProfile.autoResetQuickAccessPad", level = DeprecationLevel.ERROR) val autoResetQuickAccessPad: Boolean? = null,
    @property:Deprecated("USED PosProfile.automaticCashierLogoutInterval", level = DeprecationLevel.ERROR) val automaticCashierLogoutInterval: TimePeriod? = null,
    @property:Deprecated("USED PosProfile.automaticCustomerCreationFromCustomerOrder", level = DeprecationLevel.ERROR) val automaticCustomerCreationFromCustomerOrder: Boolean? = null,
    @property:Deprecated("USED PosProfile.automaticEndOfDayInterval", level = DeprecationLevel.ERROR) val automaticEndOfDayInterval: TimePeriod? = null,
    @property:Deprecated("USED PosProfile.automaticPaymentFinalization", level = DeprecationLevel.ERROR) val automaticPaymentFinalization: Boolean? = null,
    @property:Deprecated("USED PosProfile.centInput", level = DeprecationLevel.ERROR) val centInput: Boolean? = null,
    @property:Deprecated("USED PosProfile.designateBalanceDifference", level = DeprecationLevel.ERROR) val designateBalanceDifference: Boolean? = null,
    @property:Deprecated("USED PosProfile.digitalReceipt", level = DeprecationLevel.ERROR) val digitalReceipt: Boolean? = null,
    @property:Deprecated("USED PosProfile.digitalSignature", level = DeprecationLevel.ERROR) val digitalSignature: Boolean? = null,
    @property:Deprecated("USED PosProfile.easyRepeatProductEnabled", level = DeprecationLevel.ERROR) val easyRepeatProductEnabled: Boolean? = null,
    @property:Deprecated("USED PosProfile.endOfDayStatementAfterwards", level = DeprecationLevel.ERROR) val endOfDayStatementAfterwards: Boolean? = null,
    @property:Deprecated("USED PosProfile.externalSystemCallsOnBookDeliveryNote", level = DeprecationLevel.ERROR) val externalSystemCallsOnBookDeliveryNote: List<ModelReference>? = null,
    @property:Deprecated("USED PosProfile.externalSystemCallsOnBookFirstSale", level = DeprecationLevel.ERROR) val externalSystemCallsOnBookFirstSale: List<ModelReference>? = null,
    @property:Deprecated("USED PosProfile.externalSystemCallsOnBookReceipt", level = DeprecationLevel.ERROR) val externalSystemCallsOnBookReceipt: List<ModelReference>? = null,
    @property:Deprecated("USED PosProfile.externalSystemCallsOnLoginCashier", level = DeprecationLevel.ERROR) val externalSystemCallsOnLoginCashier: List<ModelReference>? = null,
    @property:Deprecated("USED PosProfile.externalSystemCallsOnLogoutCashier", level = DeprecationLevel.ERROR) val externalSystemCallsOnLogoutCashier: List<ModelReference>? = null,
    @property:Deprecated("USED PosProfile.externalSystemCallsOnOpenNonEmptyReceipt", level = DeprecationLevel.ERROR) val externalSystemCallsOnOpenNonEmptyReceipt: List<ModelReference>? = null,
    @property:Deprecated("USED PosProfile.externalSystemCallsOnRejectReceipt", level = DeprecationLevel.ERROR) val externalSystemCallsOnRejectReceipt: List<ModelReference>? = null,
    @property:Deprecated("USED PosProfile.externalSystemCallsOnReverseReceipt", level = DeprecationLevel.ERROR) val externalSystemCallsOnReverseReceipt: List<ModelReference>? = null,
    @property:Deprecated("USED PosProfile.externalSystemCallsOnTotalReceipt", level = DeprecationLevel.ERROR) val externalSystemCallsOnTotalReceipt: List<ModelReference>? = null,
    @property:Deprecated("USED PosProfile.externalSystemCallsOnVoidReceipt", level = DeprecationLevel.ERROR) val externalSystemCallsOnVoidReceipt: List<ModelReference>? = null,
    @property:Deprecated("USED PosProfile.kioskMode", level = DeprecationLevel.ERROR) val kioskMode: Boolean? = null,
    @property:Deprecated("USED PosProfile.mandatoryReturnReason", level = DeprecationLevel.ERROR) val mandatoryReturnReason: Boolean? = null,
    @property:Deprecated("USED PosProfile.masterDataRefreshInterval", level = DeprecationLevel.ERROR) val masterDataRefreshInterval: TimePeriod? = null,
    @property:Deprecated("USED PosProfile.maxBalanceAttempts", level = DeprecationLevel.ERROR) val maxBalanceAttempts: Int? = null,
    @property:Deprecated("USED PosProfile.orderNumberRequired", level = DeprecationLevel.ERROR) val orderNumberRequired: Boolean? = null,
    @property:Deprecated("USED PosProfile.reportFile", level = DeprecationLevel.ERROR) val reportFile: ModelReference? = null,
    @property:Deprecated("USED PosProfile.requirePaymentAmountInput", level = DeprecationLevel.ERROR) val requirePaymentAmountInput: Boolean? = null,
    @property:Deprecated("USED PosProfile.showBankNotesForPaymentDenominationOnly", level = DeprecationLevel.ERROR) val showBankNotesForPaymentDenominationOnly: Boolean? = null,
    @property:Deprecated("USED PosProfile.showReceiptPrintButtonOnOpenedDrawer", level = DeprecationLevel.ERROR) val showReceiptPrintButtonOnOpenedDrawer: Boolean? = null,
    @property:Deprecated("USED PosProfile.tableServiceInterval", level = DeprecationLevel.ERROR) val tableServiceInterval: TimePeriod? = null,
    @property:Deprecated("USED PosProfile.unknownNumberAction", level = DeprecationLevel.ERROR) val unknownNumberAction: @Serializable(with = PosProfile.UnknownNumberActionEnum.Serializer::class) EnumWrapper<PosProfile.UnknownNumberActionEnum>? = null,
    @property:Deprecated("USED PosProfile.unknownNumberExternalSystemCall", level = DeprecationLevel.ERROR) val unknownNumberExternalSystemCall: ModelReference? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class PosThemeEnum {
        CLASSIC, FLAT;

        object Serializer : KSerializer<EnumWrapper<PosThemeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, PosThemeEnum::class)
    }

    @Serializable
    enum class UnknownNumberActionEnum {
        CARRY_ON_WITH_MESSAGE, EXTERNAL_SYSTEM_CALL, HOLD_ON_WITH_DIALOG;

        object Serializer : KSerializer<EnumWrapper<UnknownNumberActionEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, UnknownNumberActionEnum::class)
    }
}
