package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * The serial names keep the wire keys fixed even if the Kotlin properties are renamed.
 */
@Serializable
@SerialName("ServicePagePosTransaction")
public data class ServicePagePosTransactionSchema(
    @SerialName(value = "currentPage")
    val currentPage: Int,
    @SerialName(value = "pagesTotal")
    val pagesTotal: Int,
    @SerialName(value = "results")
    val results: List<Results>,
    @SerialName(value = "resultsPage")
    val resultsPage: Int,
    @SerialName(value = "resultsTotal")
    val resultsTotal: Int,
) {
    /**
     * No property has a default, so with default Json settings every key must be present,
     * including the nullable ones, which then accept an explicit null. A missing key fails
     * decoding unless the Json instance sets explicitNulls = false.
     */
    @Serializable
    @SerialName("Results")
    public data class Results(
        val accountTransactions: List<AccountTransactions>?,
        val automaticPrinting: Boolean?,
        val bookingTime: Instant?,
        val canceled: Boolean?,
        val cashier: IdentifierSchema?,
        val creationTime: Instant,
        val currency: Currency,
        val customer: Customer?,
        val customerGroup: IdentifierSchema?,
        val depositAmount: BigDecimal?,
        val digitalReceiptUrl: String?,
        val economicZone: IdentifierSchema,
        val externalCoupons: List<ExternalCoupons>?,
        val externalReferences: Map<String, String>?,
        val finishTime: Instant?,
        val id: UUID,
        val infoTexts: List<InfoTextSchema>?,
        val manualDiscounts: List<ManualDiscountSchema>?,
        val number: String,
        val orderNumber: String?,
        val organizationalUnit: IdentifierSchema,
        val payments: List<Payments>?,
        val pos: IdentifierSchema,
        val promotionApplications: List<PromotionApplications>?,
        val reversal: Boolean?,
        val sales: List<Sales>?,
        val signature: Signature?,
        val state: StateEnum,
        val temporaryExternalReferences: Map<String, String>?,
        val toPay: BigDecimal,
        val total: Total,
        val voided: Boolean?,
        val voucherTransactions: List<VoucherTransactions>?,
        val warehouse: IdentifierSchema?,
    ) {
        /**
         * Only these two wire values decode. With default settings, any other state string from
         * the server makes decoding of the whole page fail.
         */
        public enum class StateEnum {
            @SerialName(value = "BOOKING")
            BOOKING,
            @SerialName(value = "PAYMENT")
            PAYMENT,
        }
    }
}
