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
    val active: Boolean? = null,
    override val number: String? = null,
    override val name: String? = null,
    val cashierPasswordRequired: Boolean? = null,
    val posTheme: @Serializable(with = PosProfile.PosThemeEnum.Serializer::class) EnumWrapper<PosProfile.PosThemeEnum>? = null,
    val wideScreenLayout: Boolean? = null,
    val restrictToOneParkedReceipt: Boolean? = null,
    val automaticCashierLogoutLockCashier: Boolean? = null,
    val endOfDayReportEnabled: Boolean? = null,
    val autoReceiptPrint: Boolean? = null,
    val invoicingReceiptCopies: Int? = null,
    val forceClosedDrawer: Boolean? = null,
    val deviceProfileConfigurations: Set<DeviceConfiguration>? = null,
    val paymentServiceConfigurations: Set<PaymentServiceConfiguration>? = null,
    val templateProduct: ModelReference? = null,
    val receiptLayoutConfiguration: ModelReference? = null,
    val autoResetQuickAccessPad: Boolean? = null,
    val automaticCashierLogoutInterval: TimePeriod? = null,
    val automaticCustomerCreationFromCustomerOrder: Boolean? = null,
    val automaticEndOfDayInterval: TimePeriod? = null,
    val automaticPaymentFinalization: Boolean? = null,
    val centInput: Boolean? = null,
    val designateBalanceDifference: Boolean? = null,
    val digitalReceipt: Boolean? = null,
    val digitalSignature: Boolean? = null,
    val easyRepeatProductEnabled: Boolean? = null,
    val endOfDayStatementAfterwards: Boolean? = null,
    val externalSystemCallsOnBookDeliveryNote: List<ModelReference>? = null,
    val externalSystemCallsOnBookFirstSale: List<ModelReference>? = null,
    val externalSystemCallsOnBookReceipt: List<ModelReference>? = null,
    val externalSystemCallsOnLoginCashier: List<ModelReference>? = null,
    val externalSystemCallsOnLogoutCashier: List<ModelReference>? = null,
    val externalSystemCallsOnOpenNonEmptyReceipt: List<ModelReference>? = null,
    val externalSystemCallsOnRejectReceipt: List<ModelReference>? = null,
    val externalSystemCallsOnReverseReceipt: List<ModelReference>? = null,
    val externalSystemCallsOnTotalReceipt: List<ModelReference>? = null,
    val externalSystemCallsOnVoidReceipt: List<ModelReference>? = null,
    val kioskMode: Boolean? = null,
    val mandatoryReturnReason: Boolean? = null,
    val masterDataRefreshInterval: TimePeriod? = null,
    val maxBalanceAttempts: Int? = null,
    val orderNumberRequired: Boolean? = null,
    val reportFile: ModelReference? = null,
    val requirePaymentAmountInput: Boolean? = null,
    val showBankNotesForPaymentDenominationOnly: Boolean? = null,
    val showReceiptPrintButtonOnOpenedDrawer: Boolean? = null,
    val tableServiceInterval: TimePeriod? = null,
    val unknownNumberAction: @Serializable(with = PosProfile.UnknownNumberActionEnum.Serializer::class) EnumWrapper<PosProfile.UnknownNumberActionEnum>? = null,
    val unknownNumberExternalSystemCall: ModelReference? = null,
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
