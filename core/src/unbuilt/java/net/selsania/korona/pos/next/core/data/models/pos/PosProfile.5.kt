package net.selsania.korona.pos.next.core.data.models.pos

import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.TimePeriod
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import cloud.apiv3.model.PaymentServiceConfiguration
import cloud.apiv3.model.PosProfile as PosProfileApiv3

// Declaration order defines the serial element indices.
@Serializable
class PosProfile(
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
) : IdNumberNameModel, ToApiv3Convertable<PosProfileApiv3>
