package net.selsania.korona.pos.next.core.data.models.pos

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.TimePeriod
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable

/**
 * Device profile that collects POS-specific settings into a template.
 */
@Serializable
class PosProfile(
    /**
     * Marks the POS profile as active.
     */
    override val active: Boolean,
    /** Print a POS receipt automatically after booking.*/
    val autoReceiptPrint: Boolean?,
    /**
     * Automatically remove all products from the quick access pad to reduce clutter when the next receipt is created.
     */
    val autoResetQuickAccessPad: Boolean?,
    /**
     * Time period after which the active user will be logged out automatically.
     * [TimePeriod.value] contains the amount of time for the chosen [TimePeriod.unit].
     */
    val automaticCashierLogoutInterval: TimePeriod?,
    /**
     * Define whether the logout procedure be automatically started if the period of inactivity specified under
     * Logout after was reached. If activated, only the POS operator is logged out, not the entire device.
     * The POS functions can only be accessed if a valid entry has been made.
     * This can prevent unauthorized access to the POS.
     */
    val automaticCashierLogoutLockCashier: Boolean?,
    /**
     * Activate "Automatically create customers from orders" to automatically generate new customers from collected orders.
     *
     * Customers will be derived from the customer details collected with
     * a corresponding order and a new customer will be created with this data.
     */
    val automaticCustomerCreationFromCustomerOrder: Boolean?,
    /** Perform an end of day after the specified time interval.*/
    val automaticEndOfDayInterval: TimePeriod?,
    /** Define whether a receipt can be paid and closed automatically when the total amount is reached.*/
    val automaticPaymentFinalization: Boolean?,
    /**
     * A cashier can be required to enter a cashier password after selecting a cashier from the list of cashiers seen
     * on the login screen.
     *
     * The password must be set under the password field of a specific employee.
     */
    val cashierPasswordRequired: Boolean?,
    /** Define whether payment amounts are entered in cents.*/
    val centInput: Boolean?,
    /**
     * Specify whether to create a credit receipt automatically if the amount paid exceeds the specified amount. A corresponding
     * credit receipt is created on closing a receipt. The credit receipt amount corresponds to the difference amount.
     */
    val designateBalanceDifference: Boolean?,
    /**
     * Device profile configurations that configure associated devices such as cash drawers and receipt printers.
     */
    override val deviceProfileConfigurations: Set<DeviceConfiguration>,
    /**
     * Activate receipt invoice to send an additional copy of the receipt to a provided email.
     */
    val digitalReceipt: Boolean?,
    /** Define whether a receipt can be signed digitally.*/
    val digitalSignature: Boolean?,
    /**
     * Define whether repeated bookings of the same product are added to the quantity of the first booked item
     * instead of occurring in a separate line.
     */
    val easyRepeatProductEnabled: Boolean?,
    /** Enable generating an end of day report at the end of each accounting period.*/
    val endOfDayReportEnabled: Boolean?,
    /**
     * Specify whether to automatically create a statement of accounts afterwards.
     * Prerequisite is the endOfDayReportEnabled option
     */
    val endOfDayStatementAfterwards: Boolean?,
    /**
     * External system call triggered upon creating a delivery note.
     */
    val externalSystemCallsOnBookDeliveryNote: List<ModelReference>,
    /**
     * External system call triggered upon booking the first sale.
     */
    val externalSystemCallsOnBookFirstSale: List<ModelReference>,
    /**
     * External system call triggered upon booking the receipt.
     */
    val externalSystemCallsOnBookReceipt: List<ModelReference>,
    /**
     * External system calls triggered upon cashier login.
     */
    val externalSystemCallsOnLoginCashier: List<ModelReference>,
    /**
     * External system calls triggered upon cashier logout.
     */
    val externalSystemCallsOnLogoutCashier: List<ModelReference>,
    /**
     * External system call triggered upon opening a non-empty receipt.
     */
    val externalSystemCallsOnOpenNonEmptyReceipt: List<ModelReference>,
    /**
     * External system call triggered upon receipt rejection.
     */
    val externalSystemCallsOnRejectReceipt: List<ModelReference>,
    /**
     * External system call triggered upon receipt reversal.
     */
    val externalSystemCallsOnReverseReceipt: List<ModelReference>,
    /**
     * External system call triggered upon total receipt.
     */
    val externalSystemCallsOnTotalReceipt: List<ModelReference>,
    /**
     * External system call triggered upon receipt void.
     */
    val externalSystemCallsOnVoidReceipt: List<ModelReference>,
    /**
     * Define whether the drawer has to be closed.
     */
    val forceClosedDrawer: Boolean?,
    /**
     * Specify the number of invoicing receipts that the printer should print.
     */
    val invoicingReceiptCopies: Int?,
    /**
     * Define whether the POS runs in "Kiosk mode".
     */
    val kioskMode: Boolean?,
    /**
     * Require a cashier to enter a return reason when creating a return article.
     */
    val mandatoryReturnReason: Boolean?,
    /**
     * Periodically refresh master data. Set the interval for the update.
     */
    val masterDataRefreshInterval: TimePeriod?,
    /**
     * Specify how many attempts the cashier has to correctly enter the balance.
     */
    val maxBalanceAttempts: Int?,
    /**
     * Customers are required to enter the Order Number after processing the receipt and before being able to process
     * the payment.
     */
    val orderNumberRequired: Boolean?,
    /**
     * Set of payment service configurations to use for electronic payment.
     */
    val paymentServiceConfigurations: Set<PosPaymentServiceConfiguration>,
    /**
     * POS theme to identify the visuals of the POS.
     */
    val theme: PosTheme?,
    /**
     * Layout configuration to define the layout of printed receipts.
     */
    val receiptLayoutConfiguration: ModelReference?,
    /**
     * Report file of the profile.
     */
    val reportFile: ModelReference?,
    /**
     * Activate "Enter payment amount" to provide a numeric input for the payment amount.
     */
    val requirePaymentAmountInput: Boolean?,
    /**
     * Prevent cashiers from opening, parking, or creating new receipts when at least one additional parked receipt
     * exists to change to.
     */
    val restrictToOneParkedReceipt: Boolean?,
    /**
     * Show the banknotes for every currency that is paid in as a denomination.
     */
    val showBankNotesForPaymentDenominationOnly: Boolean?,
    /**
     * Define whether a printed receipt button shall be shown on the Open Drawer form.
     */
    val showReceiptPrintButtonOnOpenedDrawer: Boolean?,
    /**
     * Time period of the table service.
     */
    val tableServiceInterval: TimePeriod?,
    /**
     * Optional template product to be used when adding a new product.
     */
    val templateProduct: ModelReference?,
    /**
     * Handling of unknown numbers.
     */
    val unknownNumberAction: UnknownNumberAction?,
    /**
     * External system call to be executed for the [unknownNumberAction].
     */
    val unknownNumberExternalSystemCall: ModelReference?,
    /**
     * Define whether the POS is rendered in widescreen format.
     */
    val wideScreenLayout: Boolean?,
    @Serializable(with = UUIDSerializer::class) override val id: UUID,
    override val number: String,
    override val name: String,
) :
    IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.PosProfile> {
    // The companion object is the converter for this type, so conversions are written as
    // PosProfile.fromApiv3(...).
    companion object : ReferenceConverter<PosProfile, cloud.apiv3.model.PosProfile>(),
        Apiv3Converter<PosProfile, cloud.apiv3.model.PosProfile> {
        /**
         * Builds a profile from the API v3 model. Nested values are converted only when present
         * and otherwise stay null. Nullable collections become empty, so an absent list and an
         * empty list end up the same. Plain Boolean and Int settings are copied unchanged, null
         * included, so a null still means the setting was not given.
         */
        override fun fromApiv3(
            input: cloud.apiv3.model.PosProfile,
            posNext: PosNext,
            useFallback: Boolean,
        ): PosProfile {
            // Inside run, the names on the right of each argument read the input's properties. The
            // names on the left are the constructor parameters of the same name.
            return input.run {
                // Missing values get defaults instead of failing: a null active counts as
                // inactive, and a missing id is replaced by a fresh random UUID. Converting the
                // same id-less input twice therefore yields two profiles with different ids. A
                // missing number or name becomes an empty string.
                PosProfile(
                    active = input.active == true,
                    autoReceiptPrint = autoReceiptPrint,
                    autoResetQuickAccessPad = autoResetQuickAccessPad,
                    automaticCashierLogoutInterval = automaticCashierLogoutInterval?.let {
                        // Every nested conversion receives the same posNext passed to this call.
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
                        // Converted configurations are collected into a set, so entries that
                        // compare equal after conversion are kept only once. toSet keeps the order
                        // in which entries first appear.
                        DeviceConfiguration.fromApiv3(it, posNext)
                    }?.toSet() ?: emptySet(),
                    digitalReceipt = digitalReceipt,
                    digitalSignature = digitalSignature,
                    easyRepeatProductEnabled = easyRepeatProductEnabled,
                    endOfDayReportEnabled = endOfDayReportEnabled,
                    endOfDayStatementAfterwards = endOfDayStatementAfterwards,
                    externalSystemCallsOnBookDeliveryNote = externalSystemCallsOnBookDeliveryNote?.map {
                        // External system call lists keep their source order and any duplicates. A
                        // null list becomes empty, so a trigger with no calls and a trigger left
                        // unset look the same afterwards.
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnBookFirstSale = externalSystemCallsOnBookFirstSale?.map {
                        // Same rule as the delivery note calls: null becomes an empty list, order
                        // is kept.
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnBookReceipt = externalSystemCallsOnBookReceipt?.map {
                        // Same null-to-empty rule; order and duplicates are kept.
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnLoginCashier = externalSystemCallsOnLoginCashier?.map {
                        // Same null-to-empty rule; order and duplicates are kept.
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnLogoutCashier = externalSystemCallsOnLogoutCashier?.map {
                        // Same null-to-empty rule; order and duplicates are kept.
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnOpenNonEmptyReceipt = externalSystemCallsOnOpenNonEmptyReceipt?.map {
                        // Same null-to-empty rule; order and duplicates are kept.
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnRejectReceipt = externalSystemCallsOnRejectReceipt?.map {
                        // Same null-to-empty rule; order and duplicates are kept.
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnReverseReceipt = externalSystemCallsOnReverseReceipt?.map {
                        // Same null-to-empty rule; order and duplicates are kept.
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnTotalReceipt = externalSystemCallsOnTotalReceipt?.map {
                        // Same null-to-empty rule; order and duplicates are kept.
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    externalSystemCallsOnVoidReceipt = externalSystemCallsOnVoidReceipt?.map {
                        // Same null-to-empty rule; order and duplicates are kept.
                        ModelReference.fromApiv3(it, posNext)
                    } ?: emptyList(),
                    forceClosedDrawer = forceClosedDrawer,
                    invoicingReceiptCopies = invoicingReceiptCopies,
                    kioskMode = kioskMode,
                    mandatoryReturnReason = mandatoryReturnReason,
                    masterDataRefreshInterval = masterDataRefreshInterval?.let { TimePeriod.fromApiv3(it, posNext) },
                    maxBalanceAttempts = maxBalanceAttempts,
                    orderNumberRequired = orderNumberRequired,
                    paymentServiceConfigurations = paymentServiceConfigurations?.map {
                        PosPaymentServiceConfiguration.fromApiv3(it, posNext)
                    }?.toSet() ?: emptySet(),
                    theme = posTheme?.let { PosTheme.fromApiv3(it, posNext) },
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
                        // Unlike the call lists above, a missing reference stays null here, so
                        // users of the profile must check it before running the call for the
                        // unknown number action.
                        ModelReference.fromApiv3(it, posNext)
                    },
                    wideScreenLayout = wideScreenLayout,
                    id = input.id ?: UUID.randomUUID(),
                    number = input.number ?: "",
                    name = input.name ?: "",
                )
            }
        }
    }

}
