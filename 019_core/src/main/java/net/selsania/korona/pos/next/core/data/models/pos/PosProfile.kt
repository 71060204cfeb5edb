package net.selsania.korona.pos.next.core.data.models.pos

import cloud.apiv3.model.PaymentServiceConfiguration
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.TimePeriod
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable

/**
 * The UUID id is contextual too, so both it and PaymentServiceConfiguration need serializers
 * supplied by the caller's SerializersModule; nullable settings may be absent, while collections
 * must be present, even if empty.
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

    val paymentServiceConfigurations: Set<@Contextual PaymentServiceConfiguration>,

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

    override val id: @Contextual UUID,

    override val number: String,

    override val name: String,
) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.PosProfile> {

    // Array positions follow constructor parameter order, 0 for active through 49 for name, so
    // adding, removing or reordering a property shifts every later slot and changes the required
    // size of 50.
    companion object {
        // Lazily created serializers, indexed by property position; null where no extra serializer is needed.
        private val childSerializers_: Array<kotlin.Lazy<KSerializer<Any>>?> = arrayOfNulls<kotlin.Lazy<KSerializer<Any>>?>(50).also { lazys ->
            lazys[0] = null
            lazys[1] = null
            lazys[2] = null
            lazys[3] = null
            lazys[4] = null
            lazys[5] = null
            lazys[6] = null
            lazys[7] = null
            lazys[8] = null
            lazys[9] = null
            lazys[10] = null
            // Slot 11 is deviceProfileConfigurations, the first collection property; only
            // collection, contextual-element and enum-typed positions get a lazy entry.
            lazys[11] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_() }
            lazys[12] = null
            lazys[13] = null
            lazys[14] = null
            lazys[15] = null
            lazys[16] = null
            // Slots 17 to 26 are the ten externalSystemCalls lists, in the order they are declared
            // (BookDeliveryNote first, VoidReceipt last).
            lazys[17] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_0() }
            lazys[18] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_1() }
            lazys[19] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_2() }
            lazys[20] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_3() }
            lazys[21] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_4() }
            lazys[22] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_5() }
            lazys[23] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_6() }
            lazys[24] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_7() }
            lazys[25] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_8() }
            lazys[26] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_9() }
            lazys[27] = null
            lazys[28] = null
            lazys[29] = null
            lazys[30] = null
            lazys[31] = null
            lazys[32] = null
            lazys[33] = null
            // Slot 34 is paymentServiceConfigurations, whose elements are contextual, so a
            // serializer for PaymentServiceConfiguration must be registered in the
            // SerializersModule or encoding fails at runtime.
            lazys[34] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_10() }
            // Slot 35 is posTheme.
            lazys[35] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_11() }
            lazys[36] = null
            lazys[37] = null
            lazys[38] = null
            lazys[39] = null
            lazys[40] = null
            lazys[41] = null
            lazys[42] = null
            lazys[43] = null
            // Slot 44 is unknownNumberAction.
            lazys[44] = kotlin.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION) { _childSerializers_anonymous_12() }
            lazys[45] = null
            lazys[46] = null
            lazys[47] = null
            lazys[48] = null
            lazys[49] = null
        }
    }
}
