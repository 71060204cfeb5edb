/*
 * Models a paged list of POS transaction records for kotlinx.serialization: an envelope with page
 * counters and a results list, where each result nests currency, customer, payments, sales with
 * their additional sales, voucher and account bookings, a signature and totals. Data goes one way,
 * from a decoded JSON document into immutable data classes; no member computes or checks amounts,
 * and the only hand-written logic is the field-by-field equals of Sale. A property's JSON key is
 * its @SerialName or, where none is given, its Kotlin name, and a non-null property without a
 * default must be present or decoding fails. The file-level annotation makes every BigDecimal
 * without an explicit serializer, such as Results.depositAmount and toPay, look up a contextual
 * serializer in the Json instance's SerializersModule, so that module must register one for
 * BigDecimal before these classes are decoded.
 */
@file:UseContextualSerialization(BigDecimal::class)

package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.UseContextualSerialization
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapper
import net.selsania.korona.pos.next.api.client.app.openapi.common.ByteArrayWrapperSerializer
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer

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
        public enum class StateEnum {
            @SerialName(value = "BOOKING")
            BOOKING,
            @SerialName(value = "PAYMENT")
            PAYMENT,

        }

        /**
         * One account booking. Only account, amount, bookingTime and id must be present; the other
         * keys become null when absent. amount names KotlinBigDecimalSerializer explicitly, so
         * unlike depositAmount and toPay it does not depend on the contextual serializer set up by
         * the file annotation.
         */
        @Serializable
        @SerialName(value = "AccountTransactions")
        data class AccountTransactions(
            /**
             * Das Konto der Buchung.
             */
            @SerialName(value = "account") val account: IdentifierSchema,
            /**
             * Der Betrag der Buchung.
             */
            @SerialName(value = "amount")
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val amount: BigDecimal,
            /**
             * Der Zeitpunkt, wann die Buchung stattfand.
             */
            @SerialName(value = "bookingTime") val bookingTime: Instant,
            /**
             * Kann ein frei definierbarer Text zu einer Buchung sein.
             */
            @SerialName(value = "description") val description: String? = null,
            /**
             * Ermöglicht die Zuordnung von externen Entitäten durch einen beliebigen
             * Schlüssel.
             */
            @SerialName(value = "externalReferences") val externalReferences: Map<String, String>? = null,
            /**
             * Einzigartige ID einer Buchung.
             */
            @SerialName(value = "id") val id: UUID,
            /**
             * Bon-Texte der Buchung.
             */
            @SerialName(value = "infoTexts") val infoTexts: List<InfoTextSchema>? = null,
            /**
             * Seriennummern der Buchung.
             */
            @SerialName(value = "serialNumbers") val serialNumbers: List<String>? = null,
            /**
             * Temporäre externe Referenzen der Buchung.
             */
            @SerialName(value = "temporaryExternalReferences") val temporaryExternalReferences: Map<String, String>? = null,
        )

        /**
         * @param denominations Denominations of the currency.
         * @param id Identifier of the currency.
         * @param isoCode ISO code of the currency.
         * @param name Name of the currency.
         * @param number Number of the currency.
         * @param symbol Currency symbol.
         */
        @ConsistentCopyVisibility
        @Serializable
        @SerialName("Currency")
        data class Currency (
            @SerialName("denominations") val denominations: List<Denominations>,
            @SerialName("id") @Serializable(with = Serializer.Default::class) val id: UUID,
            @SerialName("isoCode") val isoCode: String,
            @SerialName("name") val name: String,
            @SerialName("number") val number: String,
            @SerialName("symbol") val symbol: String
        ) {
            /**
             * @param denominationType Type of currency denomination.
             * @param value Value of currency denomination.
             */
            @ConsistentCopyVisibility
            @Serializable
            @SerialName("Denominations")
            data class Denominations (
                @SerialName("denominationType") val denominationType: DenominationTypeEnum,
                @SerialName("value") @Serializable(with = KotlinBigDecimalSerializer::class) val value: BigDecimal
            ) {
                /**
                * Type of currency denomination.
                *
                * Values: BANKNOTE,COIN
                */
                enum class DenominationTypeEnum {
                    /**
                     * Each serial name equals its Kotlin name. Any other denominationType string
                     * fails decoding, since the property is non-null and has no default.
                     */
                    @SerialName(value = "BANKNOTE") BANKNOTE, @SerialName(value = "COIN") COIN 
                }
            }
        }

        /**
         * Customer information.
         * @param birthday Customer birthday.
         * @param company Customer company.
         * @param createTime Customer create time.
         * @param email Customer email.
         * @param externalId Customer external id.
         * @param firstname Customer firstname.
         * @param gender Customer gender.
         * @param id Customer ID.
         * @param lastReceiptTime Customer last receipt time.
         * @param lastname Customer lastname.
         * @param number Customer number.
         * @param phone Customer phone.
         */
        @ConsistentCopyVisibility
        @Serializable
        @SerialName("Customer")
        data class Customer (
            @SerialName("address") val address: Address? = null,
            @SerialName("birthday") val birthday: LocalDate? = null,
            @SerialName("company") val company: String? = null,
            @SerialName("createTime") val createTime: LocalDate? = null,
            @SerialName("customerGroup") val customerGroup: IdentifierSchema? = null,
            @SerialName("economicZone") val economicZone: IdentifierSchema? = null,
            @SerialName("email") val email: String? = null,
            @SerialName("externalId") val externalId: String? = null,
            @SerialName("firstname") val firstname: String? = null,
            @SerialName("gender") val gender: GenderEnum? = null,
            @SerialName("id") @Serializable(with = Serializer.Default::class) val id: UUID,
            @SerialName("lastReceiptTime") val lastReceiptTime: LocalDate? = null,
            @SerialName("lastname") val lastname: String? = null,
            @SerialName("number") val number: String? = null,
            @SerialName("phone") val phone: String? = null
        ) {
            /**
             * Only FEMALE and MALE decode; because gender defaults to null, a Json instance with
             * coerceInputValues turns an unknown value into null, otherwise it fails the whole
             * Customer and the Results that holds it. In Customer, id is the only required key,
             * and birthday, createTime and lastReceiptTime are LocalDate values, which decode from
             * a plain ISO 8601 calendar date without a time of day.
             */
            enum class GenderEnum {
                @SerialName(value = "FEMALE")
                FEMALE,
                @SerialName(value = "MALE")
                MALE,

            }

            /**
             * Every address key defaults to null, so an empty JSON object decodes to an Address
             * with all fields null; the address itself is optional on Customer.
             */
            @Serializable
            @SerialName(value = "Address")
            data class Address (

                @SerialName(value = "addressLine1") val addressLine1: String? = null,
                @SerialName(value = "addressLine2") val addressLine2: String? = null,
                @SerialName(value = "city") val city: String? = null,
                @SerialName(value = "company") val company: String? = null,
                @SerialName(value = "country") val country: String? = null,
                @SerialName(value = "department") val department: String? = null,
                @SerialName(value = "state") val state: String? = null,
                @SerialName(value = "zipCode") val zipCode: String? = null

            )
        }

        /**
         * A coupon entry with no optional keys: externalCouponNumber, id, promotions and redeemed
         * must all appear, though promotions may be an empty array. id names kotlinx.uuid's
         * Serializer.Default explicitly.
         */
        @SerialName("ExternalCoupons")
        @Serializable
        data class ExternalCoupons(
            @SerialName("externalCouponNumber")
            val externalCouponNumber: String,
            @SerialName("id")
            @Serializable(with = Serializer.Default::class)
            val id: UUID,
            @SerialName("promotions")
            val promotions: List<IdentifierSchema>,
            @SerialName("redeemed")
            val redeemed: Boolean,
        )

        /**
         * A single payment. Its currency is only an IdentifierSchema reference, while
         * Results.currency embeds the full Currency with its denominations. Only the two reference
         * maps are optional; inputAmount goes through KotlinBigDecimalSerializer and
         * transactionTime is read as an ISO 8601 Instant.
         */
        @Serializable
        @SerialName(value = "Payments")
        data class Payments(
            @SerialName(value = "currency") val currency: IdentifierSchema,
            @SerialName(value = "externalReferences") val externalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,
            @SerialName(value = "id") val id: UUID,
            @SerialName(value = "inputAmount")
            @Serializable(with = KotlinBigDecimalSerializer::class)
            val inputAmount: BigDecimal,
            @SerialName(value = "paymentMethod") val paymentMethod: IdentifierSchema,
            @SerialName(value = "temporaryExternalReferences") val temporaryExternalReferences: kotlin.collections.Map<kotlin.String, kotlin.String>? = null,
            @SerialName(value = "transactionTime") val transactionTime: Instant,
        )

        /**
         *
         * @param promotion promotion
         */
        @Serializable
        @SerialName("PromotionApplications")
        data class PromotionApplications(

            @Serializable(KotlinBigDecimalSerializer::class)
            @Required
            val discountAmount: BigDecimal,

            val promotion: IdentifierSchema,

            )

        /**
         * One sale line holding the main Sale, its own Total and optional additional sales.
         * additionalSales becomes an empty list when the key is missing but stays null when the
         * JSON carries an explicit null, so readers still need a null check. Inside this class the
         * simple names Sale and Total resolve to Sales.Sale and Sales.Total, not to Results.Total.
         */
        @Serializable
        @SerialName("Sales")
        data class Sales(
            /* Sales related to main Sale. Having a reference to the parent */
            val additionalSales: List<AdditionalSales>? = emptyList(),
            val additionalSalesVisibility: AdditionalSalesVisibilityEnum? = null,
            val id: UUID,
            val manualDiscounts: List<ManualDiscountSchema>? = null,
            val sale: Sale,
            val total: Total,
        ) {
            /**
             * Values: HIDDEN,HIDE_PRICE,HIDE_QUANTITY_AND_PRICE,VISIBLE
             */
            enum class AdditionalSalesVisibilityEnum {
                /**
                 * The four serial names match the Kotlin names; a missing key leaves
                 * additionalSalesVisibility null, while an unknown string fails decoding unless
                 * input coercion is enabled, in which case it also becomes null.
                 */
                @SerialName(value = "HIDDEN")
                HIDDEN,

                @SerialName(value = "HIDE_PRICE")
                HIDE_PRICE,

                @SerialName(value = "HIDE_QUANTITY_AND_PRICE")
                HIDE_QUANTITY_AND_PRICE,

                @SerialName(value = "VISIBLE")
                VISIBLE,

                ;


            }

            // A sale attached to the parent Sales entry, with the same field set and keys as Sale
            // but each key spelled out through @SerialName. Required keys are bookingTime,
            // bundleQuantity, id, indent, name, number, productReference, quantity, total and
            // unitPrice. Its discounts, total and unitPrice resolve to the classes nested in
            // AdditionalSales, which are separate from those nested in Sale even though their
            // fields match, so turning an AdditionalSales into a Sale means copying every value by
            // hand.
            @Serializable
            @SerialName("AdditionalSales")
            data class AdditionalSales(
                /* Time when the sale booked. Format is ISO 8601 */
                @SerialName("bookingTime") val bookingTime: Instant,
                /* Quantity of bundle of products */
                @Serializable(with = KotlinBigDecimalSerializer::class) @SerialName("bundleQuantity") val bundleQuantity: BigDecimal,
                /* Custom reference identifierSchema model */
                @SerialName("commodityGroupReference") val commodityGroupReference: IdentifierSchema? = null,
                /* Sale description */
                @SerialName("description") val description: String? = null,
                /* List of receipt lines based on discounts configuration */
                @SerialName("discounts") val discounts: List<Discounts>? = null,
                /* Sale external reference */
                @SerialName("externalReferences") val externalReferences: Map<String, String>? = null,
                /* Flag if this sale belongs to a test mode */
                @SerialName("generated") val generated: Boolean? = null,
                /* UUID referencing the Sale */
                @SerialName("id") val id: UUID,
                /* Position in a parent products bundle */
                @SerialName("indent") val indent: Int,
                /* Sale additional information */
                @SerialName("infoTexts") val infoTexts: List<InfoTextSchema>? = null,
                /* Custom reference identifierSchema model */
                @SerialName("itemSequenceReference") val itemSequenceReference: IdentifierSchema? = null,
                /* Product name */
                @SerialName("name") val name: String,
                /* Product number */
                @SerialName("number") val number: String,
                /* Custom reference identifierSchema model */
                @SerialName("productReference") val productReference: IdentifierSchema,
                @Serializable(with = KotlinBigDecimalSerializer::class) @SerialName("quantity") val quantity: BigDecimal,
                /* Sales receipt recognition number */
                @SerialName("recognitionNumber") val recognitionNumber: String? = null,
                /* Custom reference identifierSchema model */
                @SerialName("returnOriginalReceiptReference") val returnOriginalReceiptReference: IdentifierSchema? = null,
                /* Return reason for a product */
                @SerialName("returnReason") val returnReason: String? = null,
                /* Custom reference identifierSchema model */
                @SerialName("sectorSelectionReference") val sectorSelectionReference: IdentifierSchema? = null,
                /* Custom reference identifierSchema model */
                @SerialName("sellerReference") val sellerReference: IdentifierSchema? = null,
                /* Product serial numbers */
                @SerialName("serialNumbers") val serialNumbers: List<String>? = null,
                /* Custom reference identifierSchema model */
                @SerialName("specialPriceConfigurationReference") val specialPriceConfigurationReference: IdentifierSchema? = null,
                /* Tag names list */
                @SerialName("tags") val tags: List<String>? = null,
                /* Sale with temporary external reference */
                @SerialName("temporaryExternalReferences") val temporaryExternalReferences: Map<String, String>? = null,
                @SerialName("total") val total: Total,
                @SerialName("unitPrice") val unitPrice: UnitPrice,
            ) {
                // Discount entry of an additional sale; receiptDiscount and value are required,
                // while label, level and promotion default to null.
                @SerialName("Discounts")
                @Serializable
                data class Discounts(

                  @SerialName("label")
                  val label: String? = null,

                  @SerialName("level")
                  val level: Int? = null,

                  @SerialName("promotion")
                  val promotion: IdentifierSchema? = null,

                  @SerialName("receiptDiscount")
                  val receiptDiscount: Boolean,

                  @Serializable(KotlinBigDecimalSerializer::class)
                  @SerialName("value")
                  val value: BigDecimal

                )

                // Totals of one additional sale. All five amounts are required and go through
                // KotlinBigDecimalSerializer; a missing taxPayments key leaves the list null
                // rather than empty.
                @SerialName("Total")
                @Serializable
                data class Total(

                  @Serializable(KotlinBigDecimalSerializer::class)
                  @SerialName("base")
                  val base: BigDecimal,

                  @Serializable(KotlinBigDecimalSerializer::class)
                  @SerialName("discount")
                  val discount: BigDecimal,

                  @Serializable(KotlinBigDecimalSerializer::class)
                  @SerialName("gross")
                  val gross: BigDecimal,

                  @Serializable(KotlinBigDecimalSerializer::class)
                  @SerialName("net")
                  val net: BigDecimal,

                  @Serializable(KotlinBigDecimalSerializer::class)
                  @SerialName("tax")
                  val tax: BigDecimal,

                  @SerialName("taxPayments")
                  val taxPayments: List<TaxPayments>? = null

                ) {
                    // Tax share within this total, with all four fields required. It is a
                    // different class from the TaxPayments nested in UnitPrice, in Sale and
                    // elsewhere, so lists of them cannot be mixed across those owners.
                    @Serializable
                    @SerialName("TaxPayments")
                    data class TaxPayments(
                        @SerialName("amount")
                        @Serializable(with = KotlinBigDecimalSerializer::class)
                        val amount: BigDecimal,
                        @SerialName("included")
                        val included: Boolean,
                        @SerialName("salesTax")
                        val salesTax: IdentifierSchema,
                        @SerialName("taxRate")
                        @Serializable(with = KotlinBigDecimalSerializer::class)
                        val taxRate: BigDecimal,
                    )
                }

                // Per-unit amounts of an additional sale, laid out like AdditionalSales.Total; its
                // taxPayments use the TaxPayments declared just inside it, not the one in Total.
                @Serializable
                @SerialName("UnitPrice")
                data class UnitPrice(
                    @SerialName("base")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val base: BigDecimal,
                    @SerialName("discount")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val discount: BigDecimal,
                    @SerialName("gross")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val gross: BigDecimal,
                    @SerialName("net")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val net: BigDecimal,
                    @SerialName("tax")
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    val tax: BigDecimal,
                    @SerialName("taxPayments")
                    val taxPayments: List<TaxPayments>? = null,
                ) {
                    /**
                     * Same four required fields as the other TaxPayments classes, with amount and
                     * taxRate decoded by KotlinBigDecimalSerializer.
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

            // The main product sale. Its properties have no @SerialName, so the Kotlin names are
            // the keys, and they match the keys AdditionalSales spells out. bookingTime names
            // InstantIso8601Serializer explicitly, which is the same ISO 8601 form the default
            // Instant serializer uses, and id names Serializer.Default. sectorSelectionReference,
            // like the other nullable properties here, defaults to null when the key is missing.
            @SerialName("Sale")
            @Serializable
            public data class Sale(
              /**
               * The point in time of the booking.
               */
              @Serializable(InstantIso8601Serializer::class)
              public val bookingTime: Instant,
              /**
               * The count of product items when booked as items of a bundled product.
               */
              @Serializable(KotlinBigDecimalSerializer::class)
              public val bundleQuantity: BigDecimal,
              /**
               * A reference to the commodity group of the product.
               */
              public val commodityGroupReference: IdentifierSchema? = null,
              /**
               * The description of the sale.
               */
              public val description: String? = null,
              /**
               * The discounts applied to the product.
               */
              public val discounts: List<Discounts>? = null,
              /**
               * External references of entities associated with the POS transaction sale.
               */
              public val externalReferences: Map<String, String>? = null,
              /**
               * Flag if sale is generated by system.
               */
              public val generated: Boolean? = null,
              @Serializable(Serializer.Default::class)
              public val id: UUID,
              /**
               * The sales indent.
               */
              public val indent: Int,
              /**
               * Informational text(s) associated with sale.
               */
              public val infoTexts: List<InfoTextSchema>? = null,
              /**
               * A reference to the item sequence of the sale.
               */
              public val itemSequenceReference: IdentifierSchema? = null,
              /**
               * The name of the sale.
               */
              public val name: String,
              /**
               * The sales number.
               */
              public val number: String,
              /**
               * The identifier of the product.
               */
              public val productReference: IdentifierSchema,
              /**
               * The count of product items.
               */
              @Serializable(KotlinBigDecimalSerializer::class)
              public val quantity: BigDecimal,
              /**
               * An explicitly set recognition number.
               */
              public val recognitionNumber: String? = null,
              /**
               * The identifier of the original returned receipt.
               */
              public val returnOriginalReceiptReference: IdentifierSchema? = null,
              /**
               * The return reason of the sale.
               */
              public val returnReason: String? = null,
              public val sectorSelectionReference: IdentifierSchema? = null,
              /**
               * The identifier of the seller.
               */
              public val sellerReference: IdentifierSchema? = null,
              /**
               * Product serial number(s).
               */
              public val serialNumbers: List<String>? = null,
              /**
               * A reference to the special price configuration.
               */
              public val specialPriceConfigurationReference: IdentifierSchema? = null,
              /**
               * Tags associated with the sale.
               */
              public val tags: List<String>? = null,
              /**
               * Temporary external references of entities associated with the sale.
               */
              public val temporaryExternalReferences: Map<String, String>? = null,
              public val total: Total,
              /**
               * The price per product item.
               */
              public val unitPrice: UnitPrice,
            ) {
                // Compares the same 26 constructor properties a data class would, in declaration
                // order, and returns false at the first mismatch. hashCode is not written here, so
                // the compiler still generates it over all properties. A property added to Sale
                // must be added to this list too; otherwise two sales that differ only in it would
                // compare equal while their hash codes differ, which upsets hash-based sets and
                // maps.
                final override fun equals(other: Any?): Boolean {
                  if (this === other) return true
                  // A data class is final, so this check accepts only Sale instances; an
                  // AdditionalSales holding identical values is never equal to a Sale.
                  if (other !is Sale) return false

                  // Each comparison calls the property type's equals, so lists and maps compare
                  // element by element, and the nested Total and UnitPrice compare through their
                  // own data class equals.
                  if (bookingTime != other.bookingTime) return false
                  if (bundleQuantity != other.bundleQuantity) return false
                  if (commodityGroupReference != other.commodityGroupReference) return false
                  if (description != other.description) return false
                  if (discounts != other.discounts) return false
                  if (externalReferences != other.externalReferences) return false
                  if (generated != other.generated) return false
                  if (id != other.id) return false
                  if (indent != other.indent) return false
                  if (infoTexts != other.infoTexts) return false
                  if (itemSequenceReference != other.itemSequenceReference) return false
                  if (name != other.name) return false
                  if (number != other.number) return false
                  if (productReference != other.productReference) return false
                  if (quantity != other.quantity) return false
                  if (recognitionNumber != other.recognitionNumber) return false
                  if (returnOriginalReceiptReference != other.returnOriginalReceiptReference) return false
                  if (returnReason != other.returnReason) return false
                  if (sectorSelectionReference != other.sectorSelectionReference) return false
                  if (sellerReference != other.sellerReference) return false
                  if (serialNumbers != other.serialNumbers) return false
                  if (specialPriceConfigurationReference != other.specialPriceConfigurationReference) return false
                  if (tags != other.tags) return false
                  if (temporaryExternalReferences != other.temporaryExternalReferences) return false
                  if (total != other.total) return false
                  if (unitPrice != other.unitPrice) return false

                  return true
                }


                // Discount entry of the main sale; same layout as AdditionalSales.Discounts, but a
                // separate class that Sale.discounts resolves to.
                @Serializable
                @SerialName("Discounts")
                data class Discounts(
                    @SerialName("label")
                    val label: String? = null,

                    @SerialName("level")
                    val level: Int? = null,

                    @SerialName("promotion")
                    val promotion: IdentifierSchema? = null,

                    @SerialName("receiptDiscount")
                    val receiptDiscount: Boolean,

                    // Decimal amount, serialized with a custom serializer
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("value")
                    val value: BigDecimal,



                )

                // Totals of the main sale, which Sale.total resolves to; only taxPayments is
                // optional and defaults to null.
                @Serializable
                @SerialName("Total")
                public data class Total(
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("base")
                    public val base: BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("discount")
                    public val discount: BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("gross")
                    public val gross: BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("net")
                    public val net: BigDecimal,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("tax")
                    public val tax: BigDecimal,
                    @SerialName("taxPayments")
                    public val taxPayments: List<TaxPayments>? = null,
                ) {
                    // Tax share within Sale.Total; all four fields are required.
                    @Serializable
                    @SerialName("TaxPayments")
                    public data class TaxPayments(
                        @Serializable(with = KotlinBigDecimalSerializer::class)
                        @SerialName("amount")
                        public val amount: BigDecimal,
                        @SerialName("included")
                        public val included: Boolean,
                        @SerialName("salesTax")
                        public val salesTax: IdentifierSchema,
                        @Serializable(with = KotlinBigDecimalSerializer::class)
                        @SerialName("taxRate")
                        public val taxRate: BigDecimal,
                    )
                }

                // Per-unit amounts of the main sale. Unlike Sale.Total, its properties have no
                // @SerialName, but the keys come out the same because the property names already
                // match.
                @Serializable
                @SerialName("UnitPrice")
                public data class UnitPrice(
                    @Serializable(KotlinBigDecimalSerializer::class)
                    public val base: BigDecimal,
                    @Serializable(KotlinBigDecimalSerializer::class)
                    public val discount: BigDecimal,
                    @Serializable(KotlinBigDecimalSerializer::class)
                    public val gross: BigDecimal,
                    @Serializable(KotlinBigDecimalSerializer::class)
                    public val net: BigDecimal,
                    @Serializable(KotlinBigDecimalSerializer::class)
                    public val tax: BigDecimal,
                    public val taxPayments: List<TaxPayments>? = null,
                ) {
                    /**
                     * Tax share within Sale.UnitPrice; all four fields are required and the two
                     * amounts go through KotlinBigDecimalSerializer.
                     */
                    @Serializable
                    @SerialName("TaxPayments")
                    data class TaxPayments(
                        @Serializable(with = KotlinBigDecimalSerializer::class)
                        @SerialName("amount") val amount: BigDecimal,
                        @SerialName("included") val included: Boolean,
                        @SerialName("salesTax") val salesTax: IdentifierSchema,
                        @Serializable(with = KotlinBigDecimalSerializer::class)
                        @SerialName("taxRate") val taxRate: BigDecimal
                    )
                }
            }

            // Total of the whole Sales entry, distinct from the Sale.Total of its main sale.
            // Nothing here derives one from the other or from the additional sales; the class only
            // holds the decoded amounts.
            @Serializable
            @SerialName("Total")
            data class Total(
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val base: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val discount: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val gross: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val net: BigDecimal,
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val tax: BigDecimal,
                val taxPayments: List<TaxPayments>? = null,
            ) {
                /**
                 * Tax share within Sales.Total; all four fields are required.
                 */
                @Serializable
                @SerialName("TaxPayments")
                data class TaxPayments(
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("amount")
                    val amount: BigDecimal,
                    @SerialName("included")
                    val included: Boolean,
                    @SerialName("salesTax")
                    val salesTax: IdentifierSchema,
                    @Serializable(with = KotlinBigDecimalSerializer::class)
                    @SerialName("taxRate")
                    val taxRate: BigDecimal,
                )
            }
        }

        /**
         * A captured signature: date and image are required and transcription defaults to null.
         * The signature as a whole is optional on Results.
         */
        @Serializable
        @SerialName("Signature")
        data class Signature(
            @SerialName("date") val date: Instant,
            @SerialName("image") val image: Image,
            @SerialName("transcription") val transcription: String? = null
        ) {
            /**
             * The image bytes go through ByteArrayWrapperSerializer, named explicitly, and type
             * must be one of the enum's serial names.
             */
            @Serializable
            @SerialName("Image")
            data class Image(
                @Serializable(with = ByteArrayWrapperSerializer::class)
                @SerialName("data") val data: ByteArrayWrapper,
                @SerialName("type") val type: TypeEnum
            ) {
                /**
                 * Only JPG and PNG decode; any other type string fails, since the property has no
                 * default.
                 */
                enum class TypeEnum {
                    @SerialName(value = "JPG") JPG,
                    @SerialName(value = "PNG") PNG,

                }
            }
        }

        /**
         * Total of the whole transaction. It has no base or discount amounts, and taxPayments is
         * non-null without a default, so the key must be present as an array and an explicit null
         * fails decoding. Results.total always resolves to this class, never to the Sales or Sale
         * variants.
         */
        @SerialName("Total")
        @Serializable
        data class Total(
            @Serializable(KotlinBigDecimalSerializer::class)
            val gross: BigDecimal,
            @Serializable(KotlinBigDecimalSerializer::class)
            val net: BigDecimal,
            @Serializable(KotlinBigDecimalSerializer::class)
            val tax: BigDecimal,
            val taxPayments: List<TaxPayments>,
        ) {
            /**
             * Tax share within the transaction total; all four fields are required.
             */
            @SerialName("TaxPayments")
            @Serializable
            data class TaxPayments(
                @Serializable(KotlinBigDecimalSerializer::class)
                @SerialName("amount")
                val amount: BigDecimal,
                @SerialName("included")
                val included: Boolean,
                @SerialName("salesTax")
                val salesTax: IdentifierSchema,
                @Serializable(KotlinBigDecimalSerializer::class)
                @SerialName("taxRate")
                val taxRate: BigDecimal,
            )
        }

        @Serializable
        @SerialName(value = "VoucherTransactions")
        public data class VoucherTransactions(

            @Serializable(with = KotlinBigDecimalSerializer::class)
            @SerialName(value = "amount")
            @get:JvmName("getAmount")
            public val amount: BigDecimal,

            @SerialName(value = "bookingTime")
            @get:JvmName("getBookingTime")
            public val bookingTime: Instant,

            @SerialName(value = "discounts")
            @get:JvmName("getDiscounts")
            public val discounts: List<Discounts>,

            @SerialName(value = "externalReferences")
            @get:JvmName("getExternalReferences")
            public val externalReferences: Map<String, String>? = null,

            @SerialName(value = "id")
            @get:JvmName("getId")
            public val id: UUID,

            @SerialName(value = "temporaryExternalReferences")
            @get:JvmName("getTemporaryExternalReferences")
            public val temporaryExternalReferences: Map<String, String>? = null,

            @SerialName(value = "total")
            @get:JvmName("getTotal")
            public val total: Total,

            @SerialName(value = "type")
            @get:JvmName("getType")
            public val type: TypeEnum,

            @SerialName(value = "voided")
            @get:JvmName("getVoided")
            public val voided: Boolean,

            @SerialName(value = "voucher")
            @get:JvmName("getVoucher")
            public val voucher: IdentifierSchema,

        ) {
            // CREDIT and DEBIT are the only type strings that decode; the fully qualified
            // annotation is the same SerialName used elsewhere in the file.
            enum class TypeEnum {
                @kotlinx.serialization.SerialName(value = "CREDIT") CREDIT,

                @kotlinx.serialization.SerialName(value = "DEBIT") DEBIT;

            }

            // Discount entry of a voucher booking; receiptDiscount and value are required, the
            // rest default to null.
            @Serializable
            @SerialName("Discounts")
            data class Discounts(
                @SerialName("label")
                val label: String? = null,
                @SerialName("level")
                val level: Int? = null,
                @SerialName("promotion")
                val promotion: IdentifierSchema? = null,
                @SerialName("receiptDiscount")
                val receiptDiscount: Boolean,
                @SerialName("value")
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val value: BigDecimal,
            )

            // Voucher total. Unlike the other Total classes, taxPayments is a list of nullable
            // elements, so a JSON null inside the array decodes, and readers have to handle null
            // entries as well as a null list.
            @Serializable
            @SerialName("Total")
            data class Total(
                @SerialName("base")
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val base: BigDecimal,
                @SerialName("discount")
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val discount: BigDecimal,
                @SerialName("gross")
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val gross: BigDecimal,
                @SerialName("net")
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val net: BigDecimal,
                @SerialName("tax")
                @Serializable(with = KotlinBigDecimalSerializer::class)
                val tax: BigDecimal,
                @SerialName("taxPayments")
                val taxPayments: List<TaxPayments?>? = null,
            ) {
                // All four fields are required; null is allowed only for whole list elements, not
                // for these fields.
                @Serializable
                @SerialName("TaxPayments")
                data class TaxPayments(
                    @Serializable(KotlinBigDecimalSerializer::class)
                    @SerialName("amount")
                    val amount: BigDecimal,
                    @SerialName("included")
                    val included: Boolean,
                    @SerialName("salesTax")
                    val salesTax: IdentifierSchema,
                    @Serializable(KotlinBigDecimalSerializer::class)
                    @SerialName("taxRate")
                    val taxRate: BigDecimal,
                )
            }
        }
    }
}
