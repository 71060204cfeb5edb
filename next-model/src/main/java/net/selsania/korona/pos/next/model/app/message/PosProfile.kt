/*
 * Holds one point-of-sale profile as a serializable settings record that kotlinx.serialization
 * encodes and decodes as a whole. Most fields are flags, durations, identifiers and lists of
 * external system calls. The theme is stored inside an EnumWrapper, and a nested serializer hands
 * its work to the shared enumWrapperSerializer. What happens when an unknown number is entered is
 * a sealed choice of three actions, told apart on the wire by their serial names.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlin.time.Duration
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.enumWrapperSerializer

/**
 * No property has a default value, so with default format settings every field, nullable ones
 * included, must appear in the input or decoding fails.
 */
@Serializable
@SerialName("PosProfile")
data class PosProfile(
    val id: @Serializable(Serializer.Default::class) UUID,
    val name: String,
    val number: String,
    val active: Boolean,
    val autoReceiptPrint: Boolean,
    val autoResetQuickAccessPad: Boolean,
    val automaticCashierLogoutInterval: Duration?,
    val automaticCashierLogoutLockCashier: Boolean,
    val automaticEndOfDayInterval: Duration?,
    val automaticPaymentFinalization: Boolean,
    val cashierPasswordRequired: Boolean,
    val centInput: Boolean,
    val designateBalanceDifference: Boolean,
    val deviceProfileConfigurations: Set<DeviceConfiguration>,
    val digitalReceipt: Boolean,
    val digitalSignature: Boolean,
    val easyRepeatProductEnabled: Boolean,
    val endOfDayReportEnabled: Boolean,
    val endOfDayStatementAfterwards: Boolean,
    val externalSystemCallsOnBookDeliveryNote: List<ExternalSystemCall>,
    val externalSystemCallsOnBookFirstSale: List<ExternalSystemCall>,
    val externalSystemCallsOnBookReceipt: List<ExternalSystemCall>,
    val externalSystemCallsOnLoginCashier: List<ExternalSystemCall>,
    val externalSystemCallsOnLogoutCashier: List<ExternalSystemCall>,
    val externalSystemCallsOnOpenNonEmptyReceipt: List<ExternalSystemCall>,
    val externalSystemCallsOnRejectReceipt: List<ExternalSystemCall>,
    val externalSystemCallsOnReverseReceipt: List<ExternalSystemCall>,
    val externalSystemCallsOnTotalReceipt: List<ExternalSystemCall>,
    val externalSystemCallsOnVoidReceipt: List<ExternalSystemCall>,
    val forceClosedDrawer: Boolean,
    val invoicingReceiptCopies: Int,
    val kioskMode: Boolean,
    val returnReasonMandatory: Boolean,
    val masterDataRefreshInterval: Duration?,
    val maxBalanceAttempts: Int?,
    val orderNumberRequired: Boolean,
    val paymentServiceConfigurations: Set<PaymentServiceConfiguration>,
    @Serializable(Theme.Serializer::class)
    val theme: EnumWrapper<Theme>,
    val receiptLayoutConfiguration: Identifier?,
    val reportFile: Identifier?,
    val requirePaymentAmountInput: Boolean,
    val maxOneParkedReceipt: Boolean,
    val showOnlyBankNotesForDenomination: Boolean,
    val showReceiptPrintButtonOnOpenedDrawer: Boolean,
    val tableServiceInterval: Duration?,
    val unknownNumberAction: UnknownNumberAction,
    val wideScreenLayout: Boolean
) {

    @Serializable
    @SerialName("Theme")
    enum class Theme {
        CLASSIC,
        FLAT;

        object Serializer : KSerializer<EnumWrapper<Theme>> {
            /**
             * Built once when the object is first used and reused for every call afterwards.
             */
            private val delegate: KSerializer<EnumWrapper<Theme>> = enumWrapperSerializer<Theme>()

            /**
             * Returns the delegate's descriptor, so the declared schema matches the shape the
             * delegate actually reads and writes.
             */
            override val descriptor: SerialDescriptor
                get() = delegate.descriptor

            override fun deserialize(decoder: Decoder): EnumWrapper<Theme> {
                return delegate.deserialize(decoder)
            }

            override fun serialize(encoder: Encoder, value: EnumWrapper<Theme>) {
                return delegate.serialize(encoder, value)
            }
        }
    }

    // Being sealed, its subclasses are known at compile time. Each one is encoded with its serial
    // name as the type discriminator, and decoding uses that name to pick the variant. Every
    // variant's payload is nullable.
    @Serializable
    @SerialName("UnknownNumberAction")
    sealed interface UnknownNumberAction {

        @Serializable
        @SerialName("UnknownNumberAction.MessageAction")
        data class MessageAction(val message: String?) : UnknownNumberAction

        @Serializable
        @SerialName("UnknownNumberAction.ExternalSystemCallAction")
        data class ExternalSystemCallAction(@Polymorphic val externalSystemCall: ExternalSystemCall?) :
            UnknownNumberAction

        @Serializable
        @SerialName("UnknownNumberAction.ProductAction")
        data class ProductAction(val productTemplate: Identifier?) : UnknownNumberAction

    }

}
