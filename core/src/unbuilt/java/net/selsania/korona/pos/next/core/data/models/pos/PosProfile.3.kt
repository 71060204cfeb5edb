/*
 * Holds a point-of-sale profile that can be serialized: cashier, receipt, drawer, end-of-day and
 * display settings, device and payment service configurations, and lists of external system calls
 * for events such as booking, totalling or voiding a receipt. Its id, number and name come from
 * the IdNumberNameModel contract. Through toApiv3 it becomes the cloud API v3 PosProfile. That
 * conversion passes on only a chosen subset of the fields and turns nested models into API values
 * or references.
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

/**
 * The id needs UUIDSerializer because kotlinx.serialization cannot encode java.util.UUID by
 * itself. The set and list fields are non-nullable, so they must be present or have values when
 * decoding, while the Boolean?, Int? and TimePeriod? settings may be null.
 */
@Serializable
data class PosProfile(
    val active: Boolean,
    val autoReceiptPrint: Boolean?,
    val autoResetQuickAccessPad: Boolean?,
    val automaticCashierLogoutInterval: TimePeriod?,
    val automaticCashierLogoutLockCashier: Boolean?,
    val automaticCustomerCreationFromCustomerOrder: Boolean?,
    val automaticEndOfDayInterval: TimePeriod?,
    val automaticPaymentFinalization: Boolean?,
    val cashierPasswordRequired: Boolean?,
    val centInput: Boolean?,
    val designateBalanceDifference: Boolean?,
    val deviceProfileConfigurations: Set<DeviceConfiguration>,
    val digitalReceipt: Boolean?,
    val digitalSignature: Boolean?,
    val easyRepeatProductEnabled: Boolean?,
    val endOfDayReportEnabled: Boolean?,
    val endOfDayStatementAfterwards: Boolean?,
    val externalSystemCallsOnBookDeliveryNote: List<ModelReference>,
    val externalSystemCallsOnBookFirstSale: List<ModelReference>,
    val externalSystemCallsOnBookReceipt: List<ModelReference>,
    val externalSystemCallsOnLoginCashier: List<ModelReference>,
    val externalSystemCallsOnLogoutCashier: List<ModelReference>,
    val externalSystemCallsOnOpenNonEmptyReceipt: List<ModelReference>,
    val externalSystemCallsOnRejectReceipt: List<ModelReference>,
    val externalSystemCallsOnReverseReceipt: List<ModelReference>,
    val externalSystemCallsOnTotalReceipt: List<ModelReference>,
    val externalSystemCallsOnVoidReceipt: List<ModelReference>,
    val forceClosedDrawer: Boolean?,
    val invoicingReceiptCopies: Int?,
    val kioskMode: Boolean?,
    val mandatoryReturnReason: Boolean?,
    val masterDataRefreshInterval: TimePeriod?,
    val maxBalanceAttempts: Int?,
    val orderNumberRequired: Boolean?,
    val paymentServiceConfigurations: Set<PaymentServiceConfiguration>,
    val posTheme: PosTheme?,
    val receiptLayoutConfiguration: ModelReference?,
    val reportFile: ModelReference?,
    val requirePaymentAmountInput: Boolean?,
    val restrictToOneParkedReceipt: Boolean?,
    val showBankNotesForPaymentDenominationOnly: Boolean?,
    val showReceiptPrintButtonOnOpenedDrawer: Boolean?,
    val tableServiceInterval: TimePeriod?,
    val templateProduct: ModelReference?,
    val unknownNumberAction: UnknownNumberAction?,
    val unknownNumberExternalSystemCall: ModelReference?,
    val wideScreenLayout: Boolean?,
    @Serializable(with = UUIDSerializer::class) override val id: UUID,
    override val number: String,
    override val name: String,
) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.PosProfile> {

    // Builds the API object with named arguments, so the order of the arguments does not matter.
    // Plain values are copied directly. A null posTheme stays null; otherwise the theme converts
    // itself. The template product and the receipt layout are reduced to the id of their
    // ModelReference, or null. The payment service configurations are already API types and are
    // passed as they are.
    override fun toApiv3(): cloud.apiv3.model.PosProfile =
        cloud.apiv3.model.PosProfile(
            id = id,
            number = number,
            name = name,
            active = active,
            cashierPasswordRequired = cashierPasswordRequired,
            posTheme = posTheme?.toApiv3(),
            wideScreenLayout = wideScreenLayout,
            restrictToOneParkedReceipt = restrictToOneParkedReceipt,
            automaticCashierLogoutLockCashier = automaticCashierLogoutLockCashier,
            endOfDayReportEnabled = endOfDayReportEnabled,
            autoReceiptPrint = autoReceiptPrint,
            invoicingReceiptCopies = invoicingReceiptCopies,
            forceClosedDrawer = forceClosedDrawer,
            deviceProfileConfigurations = deviceProfileConfigurations.map {
                // Converts each DeviceConfiguration with its own toApiv3 and collects the results
                // into a set. If two configurations convert to equal API objects, the set keeps
                // only one of them, so the result can be smaller than the input set.
                it.toApiv3()
            }.toSet(),
            paymentServiceConfigurations = paymentServiceConfigurations,
            templateProduct = templateProduct?.id,
            receiptLayoutConfiguration = receiptLayoutConfiguration?.id,
        )
}
