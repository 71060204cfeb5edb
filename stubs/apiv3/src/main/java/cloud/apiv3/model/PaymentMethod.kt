// Stand-in for PaymentMethod of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethod(
    @property:Deprecated("USED PaymentMethod.active", level = DeprecationLevel.ERROR) val active: Boolean? = null,
    @property:Deprecated("USED PaymentMethod.allowedBalanceDifference", level = DeprecationLevel.ERROR) val allowedBalanceDifference: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED PaymentMethod.attachPaymentTerminalDataToReceipt", level = DeprecationLevel.ERROR) val attachPaymentTerminalDataToReceipt: Boolean? = null,
    @property:Deprecated("USED PaymentMethod.balance", level = DeprecationLevel.ERROR) val balance: Boolean? = null,
    @property:Deprecated("USED PaymentMethod.category", level = DeprecationLevel.ERROR) val category: ModelReference? = null,
    @property:Deprecated("USED PaymentMethod.changeDue", level = DeprecationLevel.ERROR) val changeDue: Boolean? = null,
    @property:Deprecated("USED PaymentMethod.currency", level = DeprecationLevel.ERROR) val currency: ModelReference? = null,
    @property:Deprecated("USED PaymentMethod.forceCustomerNumber", level = DeprecationLevel.ERROR) val forceCustomerNumber: Boolean? = null,
    @property:Deprecated("USED PaymentMethod.forcePrint", level = DeprecationLevel.ERROR) val forcePrint: Boolean? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    @property:Deprecated("USED PaymentMethod.maxPaymentSum", level = DeprecationLevel.ERROR) val maxPaymentSum: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    @property:Deprecated("USED PaymentMethod.minimumReceiptAmount", level = DeprecationLevel.ERROR) val minimumReceiptAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    override val name: String? = null,
    override val number: String? = null,
    @property:Deprecated("USED PaymentMethod.paymentService", level = DeprecationLevel.ERROR) val paymentService: Service? = null,
    @property:Deprecated("USED PaymentMethod.payout", level = DeprecationLevel.ERROR) val payout: Boolean? = null,
    @property:Deprecated("USED PaymentMethod.printCopies", level = DeprecationLevel.ERROR) val printCopies: Int? = null,
    @property:Deprecated("USED PaymentMethod.revenueAccount", level = DeprecationLevel.ERROR) val revenueAccount: ModelReference? = null,
    @property:Deprecated("USED PaymentMethod.tag", level = DeprecationLevel.ERROR) val tag: ModelReference? = null,
    @property:Deprecated("USED PaymentMethod.useCashDrawer", level = DeprecationLevel.ERROR) val useCashDrawer: Boolean? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber
