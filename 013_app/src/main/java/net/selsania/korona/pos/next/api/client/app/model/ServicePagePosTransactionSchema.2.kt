package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * This class holds no state and only groups the nested schema types. Its serial name is
 * ServicePagePosTransaction, not the Kotlin class name.
 */
@Serializable
@SerialName("ServicePagePosTransaction")
class ServicePagePosTransactionSchema {


    /**
     * Properties without a default (creationTime, currency, economicZone, id, number,
     * organizationalUnit, pos, state, toPay, total) must be present in the input or decoding
     * fails. Those defaulted to null may be absent. depositAmount and toPay need
     * KotlinBigDecimalSerializer because the bignum BigDecimal type carries no serializer of its
     * own.
     */
    @Serializable
    @SerialName("Results")
    data class Results (
        @SerialName("accountTransactions")
        val accountTransactions: kotlin.collections.List<AccountTransactions>? = null,
        @SerialName("automaticPrinting")
        val automaticPrinting: kotlin.Boolean? = null,
        @SerialName("bookingTime")
        val bookingTime: Instant? = null,
        @SerialName("canceled")
        val canceled: kotlin.Boolean? = null,
        @SerialName("cashier")
        val cashier: net.selsania.korona.pos.next.api.client.app.model.IdentifierSchema? = null,
        @SerialName("creationTime")
        val creationTime: Instant,
        @SerialName("currency")
        val currency: Currency,
        @SerialName("customer")
        val customer: Customer? = null,
        @SerialName("customerGroup")
        val customerGroup: net.selsania.korona.pos.next.api.client.app.model.IdentifierSchema? = null,
        @Serializable(with = KotlinBigDecimalSerializer::class)
        @SerialName("depositAmount")
        val depositAmount: com.ionspin.kotlin.bignum.decimal.BigDecimal? = null,
        @SerialName("digitalReceiptUrl")
        val digitalReceiptUrl: kotlin.String? = null,
        @SerialName("economicZone")
        val economicZone: net.selsania.korona.pos.next.api.client.app.model.IdentifierSchema,
        @SerialName("externalCoupons")
        val externalCoupons: kotlin.collections.List<ExternalCoupons>? = null,
        @SerialName("externalReferences")
        val externalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,
        @SerialName("finishTime")
        val finishTime: Instant? = null,
        @SerialName("id")
        val id: kotlinx.uuid.UUID,
        @SerialName("infoTexts")
        val infoTexts: kotlin.collections.List<net.selsania.korona.pos.next.api.client.app.model.InfoTextSchema>? = null,
        @SerialName("manualDiscounts")
        val manualDiscounts: kotlin.collections.List<net.selsania.korona.pos.next.api.client.app.model.ManualDiscountSchema>? = null,
        @SerialName("number")
        val number: kotlin.String,
        @SerialName("orderNumber")
        val orderNumber: kotlin.String? = null,
        @SerialName("organizationalUnit")
        val organizationalUnit: net.selsania.korona.pos.next.api.client.app.model.IdentifierSchema,
        @SerialName("payments")
        val payments: kotlin.collections.List<Payments>? = null,
        @SerialName("pos")
        val pos: net.selsania.korona.pos.next.api.client.app.model.IdentifierSchema,
        @SerialName("promotionApplications")
        val promotionApplications: kotlin.collections.List<PromotionApplications>? = null,
        @SerialName("reversal")
        val reversal: kotlin.Boolean? = null,
        @SerialName("sales")
        val sales: kotlin.collections.List<Sales>? = null,
        @SerialName("signature")
        val signature: Signature? = null,
        @SerialName("state")
        val state: StateEnum,
        @SerialName("temporaryExternalReferences")
        val temporaryExternalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,
        @Serializable(with = KotlinBigDecimalSerializer::class)
        @SerialName("toPay")
        val toPay: com.ionspin.kotlin.bignum.decimal.BigDecimal,
        @SerialName("total")
        val total: Total,
        @SerialName("voided")
        val voided: kotlin.Boolean? = null,
        @SerialName("voucherTransactions")
        val voucherTransactions: kotlin.collections.List<VoucherTransactions>? = null,
        @SerialName("warehouse")
        val warehouse: net.selsania.korona.pos.next.api.client.app.model.IdentifierSchema? = null
) {

    // The state arrives as the strings BOOKING or PAYMENT, matched by each entry's SerialName
    // rather than the Kotlin name, so renaming an entry keeps the wire format. Any other string
    // fails decoding, because the state property has no default to fall back on.
    enum class StateEnum {
        @SerialName("BOOKING") BOOKING,
        @SerialName("PAYMENT") PAYMENT;
    }
}

}
