/*
 * Holds one POS profile's settings as an immutable model that kotlinx.serialization can read and
 * write. It carries flags, time periods, references to other models, device and payment-service
 * configuration sets, and ordered lists of external system calls tied to receipt and cashier
 * events. The id, number and name come from IdNumberNameModel, and the class also declares itself
 * convertible to cloud.apiv3.model.PosProfile. toString, hashCode and equals are written by hand
 * and each walks every constructor property in the same order. If a property is added or removed,
 * all three must change together, or equal objects could produce different hashes.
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
 * The serializer is generated from the primary constructor, so serialized field names follow the
 * parameter names. java.util.UUID has no serializer of its own here, which is why the id parameter
 * names UUIDSerializer. The collection properties are non-null; an empty set or list is the only
 * way to express that nothing is configured, while most scalar settings use null for unset.
 */
@Serializable
class PosProfile(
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

    override val name: String

) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.PosProfile> {

    // Builds one string with buildString and one append per property, in constructor order. String
    // templates render null as "null", and collections use their own toString. A profile could
    // print as "PosProfile(active=true, autoReceiptPrint=null, ... name=Main)".
    override fun toString(): String = buildString {
        append("PosProfile(")
        append("active=$active, ")
        append("autoReceiptPrint=$autoReceiptPrint, ")
        append("autoResetQuickAccessPad=$autoResetQuickAccessPad, ")
        append("automaticCashierLogoutInterval=$automaticCashierLogoutInterval, ")
        append("automaticCashierLogoutLockCashier=$automaticCashierLogoutLockCashier, ")
        append("automaticCustomerCreationFromCustomerOrder=$automaticCustomerCreationFromCustomerOrder, ")
        append("automaticEndOfDayInterval=$automaticEndOfDayInterval, ")
        append("automaticPaymentFinalization=$automaticPaymentFinalization, ")
        append("cashierPasswordRequired=$cashierPasswordRequired, ")
        append("centInput=$centInput, ")
        append("designateBalanceDifference=$designateBalanceDifference, ")
        // How the elements of a set are ordered in this text depends on the Set implementation
        // that was passed in. It need not match the order in which the elements were received.
        append("deviceProfileConfigurations=$deviceProfileConfigurations, ")
        append("digitalReceipt=$digitalReceipt, ")
        append("digitalSignature=$digitalSignature, ")
        append("easyRepeatProductEnabled=$easyRepeatProductEnabled, ")
        append("endOfDayReportEnabled=$endOfDayReportEnabled, ")
        append("endOfDayStatementAfterwards=$endOfDayStatementAfterwards, ")
        // The external-call lists print in list order. That order is kept in the output and also
        // counts in equals and hashCode below.
        append("externalSystemCallsOnBookDeliveryNote=$externalSystemCallsOnBookDeliveryNote, ")
        append("externalSystemCallsOnBookFirstSale=$externalSystemCallsOnBookFirstSale, ")
        append("externalSystemCallsOnBookReceipt=$externalSystemCallsOnBookReceipt, ")
        append("externalSystemCallsOnLoginCashier=$externalSystemCallsOnLoginCashier, ")
        append("externalSystemCallsOnLogoutCashier=$externalSystemCallsOnLogoutCashier, ")
        append("externalSystemCallsOnOpenNonEmptyReceipt=$externalSystemCallsOnOpenNonEmptyReceipt, ")
        append("externalSystemCallsOnRejectReceipt=$externalSystemCallsOnRejectReceipt, ")
        append("externalSystemCallsOnReverseReceipt=$externalSystemCallsOnReverseReceipt, ")
        append("externalSystemCallsOnTotalReceipt=$externalSystemCallsOnTotalReceipt, ")
        append("externalSystemCallsOnVoidReceipt=$externalSystemCallsOnVoidReceipt, ")
        append("forceClosedDrawer=$forceClosedDrawer, ")
        append("invoicingReceiptCopies=$invoicingReceiptCopies, ")
        append("kioskMode=$kioskMode, ")
        append("mandatoryReturnReason=$mandatoryReturnReason, ")
        append("masterDataRefreshInterval=$masterDataRefreshInterval, ")
        append("maxBalanceAttempts=$maxBalanceAttempts, ")
        append("orderNumberRequired=$orderNumberRequired, ")
        append("paymentServiceConfigurations=$paymentServiceConfigurations, ")
        append("posTheme=$posTheme, ")
        append("receiptLayoutConfiguration=$receiptLayoutConfiguration, ")
        append("reportFile=$reportFile, ")
        append("requirePaymentAmountInput=$requirePaymentAmountInput, ")
        append("restrictToOneParkedReceipt=$restrictToOneParkedReceipt, ")
        append("showBankNotesForPaymentDenominationOnly=$showBankNotesForPaymentDenominationOnly, ")
        append("showReceiptPrintButtonOnOpenedDrawer=$showReceiptPrintButtonOnOpenedDrawer, ")
        append("tableServiceInterval=$tableServiceInterval, ")
        append("templateProduct=$templateProduct, ")
        append("unknownNumberAction=$unknownNumberAction, ")
        append("unknownNumberExternalSystemCall=$unknownNumberExternalSystemCall, ")
        append("wideScreenLayout=$wideScreenLayout, ")
        // The id prints through UUID.toString, which gives the standard hyphenated hexadecimal
        // form.
        append("id=$id, ")
        append("number=$number, ")
        // This is the only entry without a trailing ", " and it closes the parenthesis. Any new
        // property has to be appended before it to keep the format well formed.
        append("name=$name)")
    }

    // Folds every property into one Int with the usual multiply-by-31 step, and Int overflow
    // simply wraps around. A null property adds 0. For example, active=true hashes to 1231 on the
    // JVM, and a null autoReceiptPrint then gives 31 * 1231 + 0 = 38161. Every property compared
    // in equals must be folded in here, or two equal profiles could land in different hash
    // buckets.
    override fun hashCode(): Int {
        var result = active.hashCode()
        result = 31 * result + (autoReceiptPrint?.hashCode() ?: 0)
        result = 31 * result + (autoResetQuickAccessPad?.hashCode() ?: 0)
        result = 31 * result + (automaticCashierLogoutInterval?.hashCode() ?: 0)
        result = 31 * result + (automaticCashierLogoutLockCashier?.hashCode() ?: 0)
        result = 31 * result + (automaticCustomerCreationFromCustomerOrder?.hashCode() ?: 0)
        result = 31 * result + (automaticEndOfDayInterval?.hashCode() ?: 0)
        result = 31 * result + (automaticPaymentFinalization?.hashCode() ?: 0)
        result = 31 * result + (cashierPasswordRequired?.hashCode() ?: 0)
        result = 31 * result + (centInput?.hashCode() ?: 0)
        result = 31 * result + (designateBalanceDifference?.hashCode() ?: 0)
        // The Set contract makes a set's hash the sum of its element hashes. Two sets with the
        // same elements in a different iteration order therefore hash the same here.
        result = 31 * result + deviceProfileConfigurations.hashCode()
        result = 31 * result + (digitalReceipt?.hashCode() ?: 0)
        result = 31 * result + (digitalSignature?.hashCode() ?: 0)
        result = 31 * result + (easyRepeatProductEnabled?.hashCode() ?: 0)
        result = 31 * result + (endOfDayReportEnabled?.hashCode() ?: 0)
        result = 31 * result + (endOfDayStatementAfterwards?.hashCode() ?: 0)
        // The List contract makes a list's hash depend on element order. The same calls in another
        // order produce a different profile hash, which matches the order-sensitive list
        // comparison in equals.
        result = 31 * result + externalSystemCallsOnBookDeliveryNote.hashCode()
        result = 31 * result + externalSystemCallsOnBookFirstSale.hashCode()
        result = 31 * result + externalSystemCallsOnBookReceipt.hashCode()
        result = 31 * result + externalSystemCallsOnLoginCashier.hashCode()
        result = 31 * result + externalSystemCallsOnLogoutCashier.hashCode()
        result = 31 * result + externalSystemCallsOnOpenNonEmptyReceipt.hashCode()
        result = 31 * result + externalSystemCallsOnRejectReceipt.hashCode()
        result = 31 * result + externalSystemCallsOnReverseReceipt.hashCode()
        result = 31 * result + externalSystemCallsOnTotalReceipt.hashCode()
        result = 31 * result + externalSystemCallsOnVoidReceipt.hashCode()
        result = 31 * result + (forceClosedDrawer?.hashCode() ?: 0)
        result = 31 * result + (invoicingReceiptCopies?.hashCode() ?: 0)
        result = 31 * result + (kioskMode?.hashCode() ?: 0)
        result = 31 * result + (mandatoryReturnReason?.hashCode() ?: 0)
        result = 31 * result + (masterDataRefreshInterval?.hashCode() ?: 0)
        result = 31 * result + (maxBalanceAttempts?.hashCode() ?: 0)
        result = 31 * result + (orderNumberRequired?.hashCode() ?: 0)
        // Like deviceProfileConfigurations, this set adds an order-independent contribution.
        result = 31 * result + paymentServiceConfigurations.hashCode()
        result = 31 * result + (posTheme?.hashCode() ?: 0)
        result = 31 * result + (receiptLayoutConfiguration?.hashCode() ?: 0)
        result = 31 * result + (reportFile?.hashCode() ?: 0)
        result = 31 * result + (requirePaymentAmountInput?.hashCode() ?: 0)
        result = 31 * result + (restrictToOneParkedReceipt?.hashCode() ?: 0)
        result = 31 * result + (showBankNotesForPaymentDenominationOnly?.hashCode() ?: 0)
        result = 31 * result + (showReceiptPrintButtonOnOpenedDrawer?.hashCode() ?: 0)
        result = 31 * result + (tableServiceInterval?.hashCode() ?: 0)
        result = 31 * result + (templateProduct?.hashCode() ?: 0)
        result = 31 * result + (unknownNumberAction?.hashCode() ?: 0)
        result = 31 * result + (unknownNumberExternalSystemCall?.hashCode() ?: 0)
        result = 31 * result + (wideScreenLayout?.hashCode() ?: 0)
        // The id is hashed together with the settings, not on its own. A profile with the same id
        // but one changed flag gets a different hash.
        result = 31 * result + id.hashCode()
        result = 31 * result + number.hashCode()
        result = 31 * result + name.hashCode()
        // The result can be negative after overflow, which is allowed for a hash code.
        return result
    }

    // Compares every constructor property with Kotlin's != operator, which calls equals and treats
    // two nulls as equal. The check returns false at the first difference, so its cost depends on
    // how early a mismatch appears.
    override fun equals(other: Any?): Boolean {
        // Identity short-cut: the same instance is always equal to itself, so the property checks
        // are skipped.
        if (this === other) return true

        // This also rejects null, since null is not a PosProfile. The class is final, so the check
        // admits only exact PosProfile instances, and a.equals(b) and b.equals(a) agree.
        if (other !is PosProfile) return false

        // The required Boolean compares directly. The nullable flags that follow treat null, false
        // and true as three distinct values, so an unset flag never equals an explicit false.
        if (active != other.active) return false
        if (autoReceiptPrint != other.autoReceiptPrint) return false
        if (autoResetQuickAccessPad != other.autoResetQuickAccessPad) return false
        // TimePeriod equality comes from TimePeriod's own equals. Two intervals count as the same
        // only as far as that type decides.
        if (automaticCashierLogoutInterval != other.automaticCashierLogoutInterval) return false
        if (automaticCashierLogoutLockCashier != other.automaticCashierLogoutLockCashier) return false
        if (automaticCustomerCreationFromCustomerOrder != other.automaticCustomerCreationFromCustomerOrder) return false
        if (automaticEndOfDayInterval != other.automaticEndOfDayInterval) return false
        if (automaticPaymentFinalization != other.automaticPaymentFinalization) return false
        if (cashierPasswordRequired != other.cashierPasswordRequired) return false
        if (centInput != other.centInput) return false
        if (designateBalanceDifference != other.designateBalanceDifference) return false
        // Set equality ignores element order and relies on the elements' equals and hashCode.
        // DeviceConfiguration elements therefore need a consistent pair for this check to be
        // meaningful.
        if (deviceProfileConfigurations != other.deviceProfileConfigurations) return false
        if (digitalReceipt != other.digitalReceipt) return false
        if (digitalSignature != other.digitalSignature) return false
        if (easyRepeatProductEnabled != other.easyRepeatProductEnabled) return false
        if (endOfDayReportEnabled != other.endOfDayReportEnabled) return false
        if (endOfDayStatementAfterwards != other.endOfDayStatementAfterwards) return false
        // List equality compares element by element in order. The same external calls in a
        // different sequence make the profiles unequal.
        if (externalSystemCallsOnBookDeliveryNote != other.externalSystemCallsOnBookDeliveryNote) return false
        if (externalSystemCallsOnBookFirstSale != other.externalSystemCallsOnBookFirstSale) return false
        if (externalSystemCallsOnBookReceipt != other.externalSystemCallsOnBookReceipt) return false
        if (externalSystemCallsOnLoginCashier != other.externalSystemCallsOnLoginCashier) return false
        if (externalSystemCallsOnLogoutCashier != other.externalSystemCallsOnLogoutCashier) return false
        if (externalSystemCallsOnOpenNonEmptyReceipt != other.externalSystemCallsOnOpenNonEmptyReceipt) return false
        if (externalSystemCallsOnRejectReceipt != other.externalSystemCallsOnRejectReceipt) return false
        if (externalSystemCallsOnReverseReceipt != other.externalSystemCallsOnReverseReceipt) return false
        if (externalSystemCallsOnTotalReceipt != other.externalSystemCallsOnTotalReceipt) return false
        if (externalSystemCallsOnVoidReceipt != other.externalSystemCallsOnVoidReceipt) return false
        if (forceClosedDrawer != other.forceClosedDrawer) return false
        if (invoicingReceiptCopies != other.invoicingReceiptCopies) return false
        if (kioskMode != other.kioskMode) return false
        if (mandatoryReturnReason != other.mandatoryReturnReason) return false
        if (masterDataRefreshInterval != other.masterDataRefreshInterval) return false
        if (maxBalanceAttempts != other.maxBalanceAttempts) return false
        if (orderNumberRequired != other.orderNumberRequired) return false
        // This set is compared with the same order-free rule as deviceProfileConfigurations.
        if (paymentServiceConfigurations != other.paymentServiceConfigurations) return false
        if (posTheme != other.posTheme) return false
        if (receiptLayoutConfiguration != other.receiptLayoutConfiguration) return false
        if (reportFile != other.reportFile) return false
        if (requirePaymentAmountInput != other.requirePaymentAmountInput) return false
        if (restrictToOneParkedReceipt != other.restrictToOneParkedReceipt) return false
        if (showBankNotesForPaymentDenominationOnly != other.showBankNotesForPaymentDenominationOnly) return false
        if (showReceiptPrintButtonOnOpenedDrawer != other.showReceiptPrintButtonOnOpenedDrawer) return false
        if (tableServiceInterval != other.tableServiceInterval) return false
        if (templateProduct != other.templateProduct) return false
        if (unknownNumberAction != other.unknownNumberAction) return false
        if (unknownNumberExternalSystemCall != other.unknownNumberExternalSystemCall) return false
        if (wideScreenLayout != other.wideScreenLayout) return false
        // The id is checked near the end like any other property. Equal ids alone do not make two
        // profiles equal; every setting must match as well.
        if (id != other.id) return false
        if (number != other.number) return false
        if (name != other.name) return false

        // Reached only when every property has matched, which agrees with hashCode folding the
        // same properties.
        return true
    }
}
