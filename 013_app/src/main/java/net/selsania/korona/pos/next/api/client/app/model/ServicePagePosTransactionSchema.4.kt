package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID

/**
 * The outer class holds no fields and only groups Results; its serial name differs from the Kotlin
 * class name.
 */
@Serializable
@SerialName(value = "ServicePagePosTransaction")

public class ServicePagePosTransactionSchema {

    /**
     * Fields with no default (id, number, state, toPay, total and others) are required, so
     * decoding fails if any is absent; nullable ones become null when missing.
     */
    @Serializable
    @SerialName(value = "Results")
    public class Results(
        val accountTransactions: List<AccountTransactions>? = null,
        val automaticPrinting: kotlin.Boolean? = null,
        val bookingTime: Instant? = null,
        val canceled: kotlin.Boolean? = null,
        val cashier: IdentifierSchema? = null,
        val creationTime: Instant,
        val currency: Currency,
        val customer: Customer? = null,
        val customerGroup: IdentifierSchema? = null,
        val depositAmount: BigDecimal? = null,
        val digitalReceiptUrl: kotlin.String? = null,
        val economicZone: IdentifierSchema,
        val externalCoupons: List<ExternalCoupons>? = null,
        val externalReferences: Map<kotlin.String, kotlin.String>? = null,
        val finishTime: Instant? = null,
        val id: UUID,
        val infoTexts: List<InfoTextSchema>? = null,
        val manualDiscounts: List<ManualDiscountSchema>? = null,
        val number: kotlin.String,
        val orderNumber: kotlin.String? = null,
        val organizationalUnit: IdentifierSchema,
        val payments: List<Payments>? = null,
        val pos: IdentifierSchema,
        val promotionApplications: List<PromotionApplications>? = null,
        val reversal: kotlin.Boolean? = null,
        val sales: List<Sales>? = null,
        val signature: Signature? = null,
        val state: StateEnum,
        val temporaryExternalReferences: Map<kotlin.String, kotlin.String>? = null,
        val toPay: BigDecimal,
        val total: Total,
        val voided: kotlin.Boolean? = null,
        val voucherTransactions: List<VoucherTransactions>? = null,
        val warehouse: IdentifierSchema? = null,
    ) {
        // Serialized by entry name through the @SerialName of each entry.
        public enum class StateEnum {
            /**
             * The annotation keeps the wire value fixed even if the Kotlin entry is renamed.
             */
            @SerialName(value = "BOOKING")
            BOOKING,

            /**
             * A state value other than these two makes decoding fail.
             */
            @SerialName(value = "PAYMENT")
            PAYMENT,
        }
    }
}
