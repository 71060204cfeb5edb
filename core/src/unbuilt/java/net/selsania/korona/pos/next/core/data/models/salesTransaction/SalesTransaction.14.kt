/*
 * Holds one sales transaction as an immutable, serializable record and turns it into two other
 * forms: an API v3 Receipt and a calculations Receipt. The state flags are derived from
 * transactionState and transactionType when the object is built. getHash and print both go through
 * toApiv3Model, so any change to that mapping also changes the hash and the printed output.
 * toCalculationsModel builds its purchases and discounts independently and does not reuse the API
 * mapping.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Receipt
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.math.BigInteger
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import net.selsania.korona.pos.calculations.core.receipt.Receipt as CalculationsReceipt
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.DigitalReceiptInfo
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.OrganizationalUnit
import net.selsania.korona.pos.next.core.data.models.Signature
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.customer.CustomerGroup
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalTransaction
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.price.PriceGroup
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptRevenue
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptTotal
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice

// The order of the constructor properties defines the serial element indices.
@Serializable
data class SalesTransaction(
    val salesLocationIds: List<Long> = emptyList(),
    val paymentMethodIds: List<Long> = emptyList(),
    @Serializable(with = OffsetDateTimeSerializer::class)
    val changedTimestamp: OffsetDateTime? = null,
    val isTemplate: Boolean = false,
    val paymentMethodOrdering: List<Long> = emptyList(),
    val returnReasonIds: List<Long> = emptyList(),
    val cancellationReasonIds: List<Long> = emptyList(),
    val receiptCustomized: ModelReference? = null,
    val uploadIds: List<Long> = emptyList(),
    val discountLevels: List<Int> = listOf(1),
    val levelDiscounts: List<@Serializable(with = BigDecimalSerializer::class) BigDecimal> = listOf(BigDecimal.ZERO),
    @Serializable(with = OffsetDateTimeSerializer::class)
    val creationTimestamp: OffsetDateTime = OffsetDateTime.now(),
    val currency: Currency = Currency(code = "EUR", symbol = "€"),

    val customer: Customer? = null,
    val customerGroup: CustomerGroup,
    @Serializable(with = BigDecimalSerializer::class)
    val customerNote: BigDecimal? = null,

    val digitalReceiptInfo: DigitalReceiptInfo? = null,
    val fiscalTransaction: ModelReference? = null,
    val fiscalTransactionData: FiscalTransaction? = null,
    val hardwareDeviceIds: List<Long> = emptyList(),
    val hardwareLayouts: Map<Long, ModelReference> = emptyMap(),
    val printedLayoutIds: List<Long> = emptyList(),
    @Serializable(with = OffsetDateTimeSerializer::class)
    val immediateReceiptTimestamp: OffsetDateTime? = null,
    val printedRegularLayoutIds: List<Long> = emptyList(),
    val invalidReceipt: Boolean = false,
    val immediateReceiptIds: List<Long> = emptyList(),

    val clientLocationUuid: String? = null,
    val organizationalUnit: OrganizationalUnit,
    val purchaseItemIds: List<Long> = emptyList(),
    val pos: Pos = Pos(),
    val priceGroup: PriceGroup,
    val moneyBoxAmounts: List<Int> = emptyList(),
    val revenue: ReceiptRevenue? = null,
    val showNetAmounts: Boolean = false,
    val redeemedCashMovement: ModelReference? = null,
    val receiptComments: List<Long> = emptyList(),
    val signature: Signature? = null,
    val signatureTransaction: FiscalTransaction? = null,
    val transactionState: TransactionState = TransactionState.UNFINISHED,
    val prelocks: Map<String, @Serializable(with = BigDecimalSerializer::class) BigDecimal> = emptyMap(),
    val transactionTotal: ReceiptTotal = ReceiptTotal(),
    val transactionType: SalesTransactionType,
    val transactionTypeIds: Set<SalesTransactionTypeId> = emptySet(),
    val usedDeliveryNoteIds: List<Long> = emptyList(),
    val kdsPrinted: Boolean = false,
    val glsIds: List<Long> = emptyList(),
    val eosPrintedLayouts: List<Long> = emptyList(),
    val eposReference: ModelReference? = null,
    val transactionLock: SalesTransactionLock? = null,
    val cloudId: Long? = null,
    @Serializable(with = UUIDSerializer::class)
    val uuid: UUID = UUID.randomUUID(),
    val cloudTransactionNumber: String = ""
) : IdNumberModel, ToApiv3Convertable<Receipt>, ToCalculationsConvertable<CalculationsReceipt>, PrinterDevice.Printable {

    // Declared in the class body rather than the constructor, so equals, hashCode and copy ignore
    // it. A copy always starts with false, and the flag is never serialized.
    @Transient
    var addedToRevenue = false

    // Null while no cloudId has been set on the transaction.
    override fun getIdNumber() = cloudId

    fun getIdReference() = ModelReference.from(this)

    // Hashes the Base64 form of the API v3 model, so any field that toApiv3Model carries, such as
    // the creation timestamp or the payment groups, changes the result.
    fun getHash(): BigInteger {
        val base64encoded = toApiv3Model().toBase64()
        val utf8 = base64encoded.encodeToByteArray()
        // The signum of 1 reads the digest bytes as an unsigned magnitude, so the number is never
        // negative even when the first byte has its high bit set.
        return BigInteger(1, sha512(digestLength = 20).getHash(utf8, 1)).abs()
    }

    // Computed once at construction from transactionState, so a copy with a new state gets its own
    // value. Only FINISHED and EMPTY_TRANSACTION count as closed.
    @Transient
    val isClosed = transactionState in listOf(TransactionState.FINISHED, TransactionState.EMPTY_TRANSACTION)

    // Only UNFINISHED sets this, so it is never true at the same time as isClosed.
    @Transient
    val isUnfinished = transactionState == TransactionState.UNFINISHED

    // The same value is passed as isTraining into the calculations model.
    fun isTraining() = transactionType.isTraining

    // Fixed at construction: any transaction type with a non-null cancellationConfig counts as a
    // cancellation.
    @Transient
    val isCancellation = transactionType.cancellationConfig != null

    // A getter with no backing field, so it is re-read from transactionType on each access and is
    // not serialized.
    val isReturn
        get() = transactionType.isReturning

    fun isSale(): Boolean {
        return true
    }

    fun getTransactionTypeParentOrThis() = transactionType.parent.value

    // Rounding scale is fixed at 2. A missing currency or customer id becomes an empty string, but
    // a missing customer group id stays null.
    override fun toApiv3Model() = Receipt(
        roundingScale = 2,
        currency = currency.cloudId?.toString() ?: "",
        customerId = customer?.cloudId?.toString() ?: "",
        customerGroupId = customerGroup.cloudId?.toString(),
        id = cloudId,
        designTemplate = designTemplate.toApiv3Model(),
        creationTimestamp = creationTimestamp,
        signatureStatus = "",
        paymentMethodGroup = paymentMethodOrdering.mapNotNull {
            // A zero entry in the ordering yields null, which mapNotNull drops. For example, the
            // ordering [3, 0, 5] gives two groups, for ids 3 and 5.
            if (it != 0L)
                // Inside the inner lambda, it still refers to the ordering id. A payment joins a
                // group only when its sortPosition equals that id, so a payment whose sortPosition
                // matches no ordering entry appears in no group. If payments is null,
                // paymentMethods is null.
                PaymentGroup(
                    paymentMethodId = it.toString(),
                    paymentMethods = payments?.mapNotNull { payment ->
                        if (it == payment.sortPosition)
                            // The fully qualified name keeps this Payment apart from the imported
                            // API types. The negative-sum flag is mapped to isCountNegative.
                            net.selsania.korona.pos.next.core.data.models.receipt.Payment(
                                paymentMethod = payment.paymentMethod.toApiv3Model(),
                                amount = payment.amount,
                                receipt = payment.receipt?.toApiv3Model(),
                                isCarryingCost = payment.isCarryingCost,
                                integrationMetadata = payment.integrationMetadata,
                                cashierId = payment.cashierId?.toString(),
                                paymentClearingMode = payment.paymentClearingMode,
                                isCountNegative = payment.isNegativeSum,
                                isGuilty = payment.isGuilty
                            )
                        else
                            null
                    }
                )
            else
                null
        },
        positions = purchaseItems?.mapNotNull { purchase ->
            purchase.asSalePurchase()?.toApiv3Model()
                ?: purchase.asReturning()?.toApiv3Model()
        } ?: emptyList(),
        discounts = discounts?.mapNotNull {
            // Each discount gets the whole transaction for its conversion. A null result is
            // dropped, and a null discount list stays null instead of becoming empty.
            it.toApiv3Model(this)
        },
        taxes = transactionTotal.taxes?.map {
            // A fresh calculations Total is built from transactionTotal for every tax entry, so
            // each tax sees the same sums; finalSum is passed as total.
            it.toApiv3Model(net.selsania.korona.pos.calculations.core.receipt.Total(
                overallSum = transactionTotal.overallSum,
                positionDiscounts = transactionTotal.positionDiscounts,
                overallDiscounts = transactionTotal.overallDiscounts,
                sumAfterDiscounts = transactionTotal.sumAfterDiscounts,
                paymentRounding = transactionTotal.paymentRounding,
                total = transactionTotal.finalSum,
                taxes = transactionTotal.taxSplits.map {
                    // Each tax split becomes a TaxRate whose cloudId is taxRateId converted with
                    // toLong.
                    net.selsania.korona.pos.next.core.data.models.TaxRate(
                        cloudId = it.taxRateId.toLong(),
                        taxRate = it.taxRate
                    )
                },
                priceGroupDiscount = transactionTotal.priceGroupDiscount,
            ))
        } ?: emptyList(),
        total = transactionTotal.finalSum,
        changeTotal = this)

    // Purchases are tried as a sale first and then as a return, and an item that is neither is
    // left out. The discount list is scanned twice: entries that convert to a position discount go
    // to positionDiscounts, and entries that convert to a transaction discount go to
    // overallDiscounts. The latter also receives the purchase items, or an empty list when there
    // are none. A null posId becomes an empty string.
    override fun toCalculationsModel(): CalculationsReceipt =
        CalculationsReceipt(
            roundingScale = 2,
            currencyCode = currency.code,
            customer = customer?.toCalculationsModel(),
            customerGroup = customerGroup.toCalculationsModel(),
            creationTimestamp = creationTimestamp,
            purchases = purchaseItems?.mapNotNull { it.asSalePurchase()?.toCalculationsModel() ?: it.asReturning()?.toCalculationsModel() } ?: emptyList(),
            positionDiscounts = discounts?.mapNotNull { it.asPositionDiscount()?.toCalculationsModel() } ?: emptyList(),
            overallDiscounts = discounts?.mapNotNull { it.asTransactionDiscount(purchaseItems ?: emptyList())?.toCalculationsModel() } ?: emptyList(),
            priceLevel = priceGroup.toCalculationsModel(),
            posId = pos.posId ?: "",
            isTraining = isTraining(),
            currency = currency.toCalculationsModel()
        )

    // Printing uses the API v3 receipt, so the printed content follows the same payment grouping
    // and position rules as toApiv3Model.
    override fun print() = toApiv3Model().print()

}
