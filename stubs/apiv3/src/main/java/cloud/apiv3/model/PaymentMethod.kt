// Stand-in for PaymentMethod of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethod(
    val active: Boolean? = null,
    val allowedBalanceDifference: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val attachPaymentTerminalDataToReceipt: Boolean? = null,
    val balance: Boolean? = null,
    val category: ModelReference? = null,
    val changeDue: Boolean? = null,
    val currency: ModelReference? = null,
    val forceCustomerNumber: Boolean? = null,
    val forcePrint: Boolean? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val maxPaymentSum: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    val minimumReceiptAmount: @Serializable(with = BigDecimalSerializer::class) BigDecimal? = null,
    override val name: String? = null,
    override val number: String? = null,
    val paymentService: Service? = null,
    val payout: Boolean? = null,
    val printCopies: Int? = null,
    val revenueAccount: ModelReference? = null,
    val tag: ModelReference? = null,
    val useCashDrawer: Boolean? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber
