package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * Decoded shape of a paged POS transaction response. The serial name differs from the class name,
 * so it is the name the serializer uses for this type. The list sits under the capitalized key
 * "Results". That key has no default, so a body without it fails to decode instead of giving an
 * empty list.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
@SerialName("ServicePagePosTransaction")
data class ServicePagePosTransactionSchema(

    @SerialName(value = "Results")
    val results: kotlin.collections.List<Results>,

) {

    /**
     * One transaction in the page. Only creationTime, currency, economicZone, id, number,
     * organizationalUnit, pos, state, toPay and total lack defaults. If any of these keys is
     * missing, decoding the whole page throws. Every other field falls back to null when absent,
     * so null means "not sent", not "false" or "empty". The amounts toPay and depositAmount are
     * read as BigDecimal through KotlinBigDecimalSerializer, not as Double.
     */
    @OptIn(ExperimentalSerializationApi::class)
    @Serializable
    @SerialName("Results")
    data class Results(

        @SerialName(value = "accountTransactions")
        val accountTransactions: kotlin.collections.List<AccountTransactions>? = null,

        @SerialName(value = "automaticPrinting")
        val automaticPrinting: kotlin.Boolean? = null,

        @SerialName(value = "bookingTime")
        val bookingTime: kotlinx.datetime.Instant? = null,

        @SerialName(value = "canceled")
        val canceled: kotlin.Boolean? = null,

        @SerialName(value = "cashier")
        val cashier: IdentifierSchema? = null,

        @SerialName(value = "creationTime")
        val creationTime: kotlinx.datetime.Instant,

        @SerialName(value = "currency")
        val currency: Currency,

        @SerialName(value = "customer")
        val customer: Customer? = null,

        @SerialName(value = "customerGroup")
        val customerGroup: IdentifierSchema? = null,

        @SerialName(value = "depositAmount")
        @Serializable(with = KotlinBigDecimalSerializer::class)
        val depositAmount: com.ionspin.kotlin.bignum.decimal.BigDecimal? = null,

        @SerialName(value = "digitalReceiptUrl")
        val digitalReceiptUrl: kotlin.String? = null,

        @SerialName(value = "economicZone")
        val economicZone: IdentifierSchema,

        @SerialName(value = "externalCoupons")
        val externalCoupons: kotlin.collections.List<ExternalCoupons>? = null,

        @SerialName(value = "externalReferences")
        val externalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,

        @SerialName(value = "finishTime")
        val finishTime: kotlinx.datetime.Instant? = null,

        @SerialName(value = "id")
        @Serializable(with = kotlinx.uuid.Serializer.Default::class)
        val id: kotlinx.uuid.UUID,

        @SerialName(value = "infoTexts")
        val infoTexts: kotlin.collections.List<InfoTextSchema>? = null,

        @SerialName(value = "manualDiscounts")
        val manualDiscounts: kotlin.collections.List<ManualDiscountSchema>? = null,

        @SerialName(value = "number")
        val number: String,

        @SerialName(value = "orderNumber")
        val orderNumber: kotlin.String? = null,

        @SerialName(value = "organizationalUnit")
        val organizationalUnit: IdentifierSchema,

        @SerialName(value = "payments")
        val payments: kotlin.collections.List<Payments>? = null,

        @SerialName(value = "pos")
        val pos: IdentifierSchema,

        @SerialName(value = "promotionApplications")
        val promotionApplications: kotlin.collections.List<PromotionApplications>? = null,

        @SerialName(value = "reversal")
        val reversal: kotlin.Boolean? = null,

        @SerialName(value = "sales")
        val sales: kotlin.collections.List<Sales>? = null,

        @SerialName(value = "signature")
        val signature: Signature? = null,

        @SerialName(value = "state")
        val state: StateEnum,

        @SerialName(value = "temporaryExternalReferences")
        val temporaryExternalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,

        @SerialName(value = "toPay")
        @Serializable(with = KotlinBigDecimalSerializer::class)
        val toPay: com.ionspin.kotlin.bignum.decimal.BigDecimal,

        @SerialName(value = "total")
        val total: Total,

        @SerialName(value = "voided")
        val voided: kotlin.Boolean? = null,

        @SerialName(value = "voucherTransactions")
        val voucherTransactions: kotlin.collections.List<VoucherTransactions>? = null,

        @SerialName(value = "warehouse")
        val warehouse: IdentifierSchema? = null,

    ) {

    }

}
