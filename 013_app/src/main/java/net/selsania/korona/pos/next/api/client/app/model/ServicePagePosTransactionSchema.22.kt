package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.serialize.KotlinBigDecimalSerializer

/**
 * Wire name is "ServicePagePosTransaction", not the class name. "Results" has no default, so
 * decoding fails when that key is absent.
 */
@Serializable
@SerialName(value = "ServicePagePosTransaction")
data class ServicePagePosTransactionSchema(
    /**
     * POS transactions as results of a service page.
     */
    @SerialName(value = "Results")

    val results: List<Results>
) {

    /**
     * Only id, number and total are required. Every other field defaults to null, so an absent key
     * decodes as null, and the default Json settings leave null-default fields out when encoding.
     */
    @Serializable
    @SerialName(value = "Results")
    data class Results(
        @SerialName(value = "bookingTime")

        val bookingTime: Instant? = null,
        /**
         * List of external references as key-value pairs.
         */
        @SerialName(value = "externalReferences")

        val externalReferences: Map<String, String>? = null,
        @SerialName(value = "id")

        val id: UUID,

        @SerialName(value = "infoTexts")

        val infoTexts: List<InfoTextSchema>? = null,

        @SerialName(value = "number")

        val number: String,

        @SerialName(value = "payments")

        val payments: List<Payments>? = null,

        @SerialName(value = "temporaryExternalReferences")

        val temporaryExternalReferences: Map<String, String>? = null,

        @SerialName(value = "total")

        val total: Total
    ) {

        @SerialName(value = "Sales")
        @Serializable
        data class Sales(
            @SerialName(value = "id")

            val id: UUID,

            @SerialName(value = "total")

            val total: Total
        ) {

            /**
             * Has no properties, so it encodes as an empty object. The types nested in it use it
             * only as an enclosing scope.
             */
            @Serializable
            @SerialName(value = "AdditionalSales")
            class AdditionalSales {

                @SerialName(value = "UnitPrice")
                @Serializable
                data class UnitPrice(
                    @SerialName(value = "includedTaxAmount")
                    @Serializable(KotlinBigDecimalSerializer::class)
                    val includedTaxAmount: BigDecimal? = null,

                    @SerialName(value = "netAmount")
                    @Serializable(KotlinBigDecimalSerializer::class)
                    val netAmount: BigDecimal? = null,

                    @SerialName(value = "originalAmount")
                    @Serializable(KotlinBigDecimalSerializer::class)
                    val originalAmount: BigDecimal? = null,

                    @SerialName(value = "originalListPrice")
                    @Serializable(KotlinBigDecimalSerializer::class)
                    val originalListPrice: BigDecimal? = null
                ) {

                    /**
                     * All four fields are required, so a tax entry missing any key fails to
                     * decode. Whether amount already contains the tax is decided only by included.
                     */
                    @SerialName(value = "TaxPayments")
                    @Serializable
                    data class TaxPayments(
                        @SerialName(value = "amount")
                        @Serializable(KotlinBigDecimalSerializer::class)
                        val amount: BigDecimal,
                        /**
                         * This flag determines whether the amount already includes taxes.
                         */
                        @SerialName(value = "included")

                        val included: Boolean,

                        @SerialName(value = "salesTax")

                        val salesTax: IdentifierSchema,

                        @SerialName(value = "taxRate")
                        @Serializable(KotlinBigDecimalSerializer::class)
                        val taxRate: BigDecimal
                    )
                }
            }

            enum class AdditionalSalesVisibilityEnum {
                @SerialName(value = "HIDDEN") HIDDEN,
                @SerialName(value = "HIDE_PRICE") HIDE_PRICE,
                @SerialName(value = "HIDE_QUANTITY_AND_PRICE") HIDE_QUANTITY_AND_PRICE,
                @SerialName(value = "VISIBLE") VISIBLE,
            }

            /**
             * Unlike Results.bookingTime, bookingTime is required here. So are bundleQuantity, id,
             * indent, name, number, productReference, quantity, total and unitPrice. quantity and
             * bundleQuantity are BigDecimal, so fractional quantities such as 0.5 keep their exact
             * decimal value.
             */
            @Serializable
            @SerialName(value = "Sale")
            data class Sale(
                @SerialName(value = "bookingTime")

                val bookingTime: Instant,

                @SerialName(value = "bundleQuantity")
                @Serializable(KotlinBigDecimalSerializer::class)
                val bundleQuantity: BigDecimal,

                @SerialName(value = "commodityGroupReference")

                val commodityGroupReference: IdentifierSchema? = null,

                @SerialName(value = "description")

                val description: String? = null,

                @SerialName(value = "discounts")

                val discounts: List<Discounts>? = null,
                /**
                 * List of external references as key-value pairs.
                 */
                @SerialName(value = "externalReferences")

                val externalReferences: Map<String, String>? = null,
                /**
                 * Indicates whether the sale has been generated or not.
                 */
                @SerialName(value = "generated")

                val generated: Boolean? = null,

                @SerialName(value = "id")

                val id: UUID,

                @SerialName(value = "indent")

                val indent: Int,

                @SerialName(value = "infoTexts")

                val infoTexts: List<InfoTextSchema>? = null,

                @SerialName(value = "itemSequenceReference")

                val itemSequenceReference: IdentifierSchema? = null,

                @SerialName(value = "name")

                val name: String,

                @SerialName(value = "number")

                val number: String,

                @SerialName(value = "productReference")

                val productReference: IdentifierSchema,

                @SerialName(value = "quantity")
                @Serializable(KotlinBigDecimalSerializer::class)
                val quantity: BigDecimal,

                @SerialName(value = "recognitionNumber")

                val recognitionNumber: String? = null,

                @SerialName(value = "returnOriginalReceiptReference")

                val returnOriginalReceiptReference: IdentifierSchema? = null,

                @SerialName(value = "returnReason")

                val returnReason: String? = null,

                @SerialName(value = "sectorSelectionReference")

                val sectorSelectionReference: IdentifierSchema? = null,

                @SerialName(value = "sellerReference")

                val sellerReference: IdentifierSchema? = null,
                /**
                 * Serial numbers associated with the sale.
                 */
                @SerialName(value = "serialNumbers")

                val serialNumbers: List<String>? = null,

                @SerialName(value = "specialPriceConfigurationReference")

                val specialPriceConfigurationReference: IdentifierSchema? = null,

                @SerialName(value = "tags")

                val tags: List<String>? = null,

                @SerialName(value = "temporaryExternalReferences")

                val temporaryExternalReferences: Map<String, String>? = null,

                @SerialName(value = "total")

                val total: Total,

                @SerialName(value = "unitPrice")

                val unitPrice: UnitPrice
            )
        }
    }
}
