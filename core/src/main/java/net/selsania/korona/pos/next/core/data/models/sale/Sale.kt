/*
 * Represents one receipt line item and converts it between the calculations engine, the API v3
 * receipt item, the printer position and the voided-item form. A typical round trip sends the item
 * into the engine with toCalculations and then writes the engine's SaleResult back with
 * updateFromCalculationsResult. The companion builds items from server receipt items or from
 * engine results, and toReceiptItem writes them back out. The isReturned flag lives outside the
 * constructor, so it changes how an item is priced, discounted and taxed, but every copy starts
 * with it false. The list-level canMerge pairs two item lists one-to-one using the per-item
 * canMerge rules.
 */
package net.selsania.korona.pos.next.core.data.models.sale

import cloud.apiv3.model.ReceiptItemReturnReason
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.createBasePrice
import net.selsania.korona.pos.calculations.apiv3.receipt.createSale
import net.selsania.korona.pos.calculations.apiv3.receipt.getDiscounts
import net.selsania.korona.pos.calculations.apiv3.receipt.specialPriceConfigurationReference
import net.selsania.korona.pos.calculations.apiv3.receipt.product.createProduct
import net.selsania.korona.pos.calculations.apiv3.receipt.tax.createTaxPayment
import net.selsania.korona.pos.calculations.core.masterdata.id
import net.selsania.korona.pos.calculations.core.masterdata.name
import net.selsania.korona.pos.calculations.core.masterdata.number
import net.selsania.korona.pos.calculations.core.receipt.SaleResult
import net.selsania.korona.pos.calculations.core.receipt.createSectorSelection
import net.selsania.korona.pos.calculations.core.receipt.product
import net.selsania.korona.pos.calculations.core.receipt.productId
import net.selsania.korona.pos.calculations.core.receipt.productName
import net.selsania.korona.pos.calculations.core.receipt.productNumber
import net.selsania.korona.pos.calculations.core.receipt.quantityValue
import net.selsania.korona.pos.calculations.core.receipt.total
import net.selsania.korona.pos.calculations.core.receipt.unitPriceScaled
import net.selsania.korona.pos.calculations.core.receipt.discount.createDiscount
import net.selsania.korona.pos.calculations.core.receipt.discount.createDiscountingDiscountable
import net.selsania.korona.pos.calculations.core.receipt.discount.createDiscountingFixed
import net.selsania.korona.pos.calculations.core.receipt.product.ProductOrigin
import net.selsania.korona.pos.calculations.core.receipt.product.createProductSubProduct
import net.selsania.korona.pos.calculations.core.receipt.tax.Taxation
import net.selsania.korona.pos.calculations.core.receipt.Sale as APIV3Sale
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ExternalProducer
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.canMerge
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.FromCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToPrinterConvertable
import net.selsania.korona.pos.next.core.data.models.discount.Discount
import net.selsania.korona.pos.next.core.data.models.price.TotalPrice
import net.selsania.korona.pos.next.core.data.models.product.Product
import net.selsania.korona.pos.next.core.data.models.product.ProductPrice
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptItem
import net.selsania.korona.pos.next.core.data.models.receipt.VoidedReceiptItem
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.CalculationsManager
import net.selsania.korona.pos.next.core.utils.extensions.equalsIgnoringScale
import net.selsania.korona.pos.next.core.data.models.base.fromReferenceIdOrNull
import net.selsania.korona.pos.next.core.utils.extensions.isNegative
import net.selsania.korona.pos.next.core.utils.extensions.truncateForStudio
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.receipt.Position
import net.selsania.korona.pos.next.print.next.models.receipt.SaleDiscount
import net.selsania.korona.pos.next.print.next.models.receipt.Seller
import org.koin.java.KoinJavaComponent
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.OffsetDateTime
import java.util.UUID

/**
 * Sale Item
 *
 * A sale item represents one entry in a receipt
 *
 * @property withName Returns [description] if set, empty string otherwise
 * @property quantity Quantity of the item. Defaults to 1
 * @property description Description of the item
 * @property discounts Discounts assigned to the item
 * @property [unitPrice] Unit price as total price
 * @property [total] Total price of the item
 * @property [infoTexts] List of [infoTexts]
 * @property [isReturned] Whether this Item has been returned. Used for the calculations
 * @property [id] Item id
 * @property [number] HumanReadableId of item
 **/
@Serializable
data class Sale(
    val articleCodeAssigning: Boolean? = null,
    @Serializable(with = OffsetDateTimeSerializer::class) val bookingTime: OffsetDateTime = OffsetDateTime.now(),
    @Serializable(with = BigDecimalSerializer::class) val bundleQuantity: BigDecimal = BigDecimal.ONE,
    val commodityGroupReference: ModelReference? = null,
    val customPrice: TotalPrice? = null,
    val description: String? = null,
    val discounts: List<Discount> = emptyList(),
    val eventAttendanceReference: ModelReference? = null,
    val externalReferences: Map<String, String> = emptyMap(),
    val indent: Int? = null,
    val infoTexts: List<InfoText> = emptyList(),
    val itemSequenceReference: ModelReference? = null,
    val temporaryExternalReferences: Map<String, String> = emptyMap(),
    @Serializable(with = UUIDSerializer::class) val prepaidTransactionId: UUID? = null,
    val productReference: ModelReference,
    val producers: List<ExternalProducer> = emptyList(),
    @Serializable(with = BigDecimalSerializer::class) val quantity: BigDecimal = BigDecimal.ONE,
    val recognitionNumber: String? = null,
    val returnOriginalReceiptReference: ModelReference? = null,
    val returnReason: String? = null,
    val sectorSelection: SectorSelection = SectorSelection.DEFAULT,
    val sectorSelectionReference: ModelReference? = null,
    val sellerReference: ModelReference? = null,
    val serialNumbers: Set<String> = emptySet(),
    val specialPriceConfigurationReference: ModelReference? = null,
    val tagReferences: List<ModelReference> = emptyList(),
    val ticketDefinitionReference: ModelReference? = null,
    val total: TotalPrice = TotalPrice(),
    val unitPrice: TotalPrice = TotalPrice(),
    @Serializable(with = UUIDSerializer::class) override val id: UUID,
    override val number: String,
    val externallyManaged: Boolean = false,
    val subPrices: List<ProductPrice> = emptyList(),
) : IdNumberModel, ToCalculationsConvertable<APIV3Sale>, ToPrinterConvertable<Position> {
    // Falls back to an empty string so printers and references always get a non-null name.
    override fun withName() = description ?: ""

    // Builds the engine sale from a resolved product, a base price, a discounting mode, a sector
    // and a taxation mode, and chooses each of these differently for returned and regular items.
    override suspend fun toCalculations(
        posNext: PosNext,
    ): APIV3Sale {
        // Uses the full master-data product when posNext can resolve it by id; otherwise the
        // engine gets a bare product built only from the stored reference.
        val calculationsProduct = posNext.fromReferenceIdOrNull(productReference.id, Product)?.let {
            it.toCalculations(posNext)
        } ?: createProduct(productReference.toApiv3())

        // Sub prices turn the product into a sub-product carrying this item's quantity; with no
        // sub prices the resolved product is used unchanged.
        val product: ProductOrigin = if (subPrices.isNotEmpty()) {
            createProductSubProduct(
                calculationsProduct,
                quantity,
                subPrices.map {
                    it.toCalculations(posNext)
                },
            )
        } else calculationsProduct

        // For returned items the base price is the stored gross unit price, forced positive unless
        // the stored base is negative: base 5 and gross -5.95 give 5.95, while base -5 and gross
        // -5.95 keep -5.95. Regular items pass the custom base price, or null to let the engine
        // price them. The total base goes in only when a custom price is set.
        return createSale(
            this,
            product,
            recognitionNumber.orEmpty(),
            createBasePrice(
                when {
                    // returned items are priced from their stored prices
                    isReturned -> if (unitPrice.base.isNegative()) unitPrice.gross else unitPrice.gross.abs()
                    else -> customPrice?.base
                },
                customPrice?.let { total.base },
                specialPriceConfigurationReference?.toApiv3Reference(),
            ),
            bundleQuantity,
            bookingTime,
            when {
                // Regular items without a FIXED discount let the engine compute discounts.
                // Returned items and items with any FIXED discount pass all stored discounts as
                // fixed values, so they are not recalculated.
                !isReturned && discounts.none { it.type == Discount.Type.FIXED } -> createDiscountingDiscountable()

                else -> createDiscountingFixed(
                    discounts.map {
                        createDiscount(
                            it.value,
                            it.toCalculations(posNext),
                        )
                    },
                )
            },
            createSectorSelection(
                sectorSelectionReference?.let {
                    // The sector comes from the CalculationsManager cache under posNext's Koin
                    // qualifier; an id missing from the cache yields a null sector, the same as
                    // having no sector reference.
                    KoinJavaComponent.inject<CalculationsManager>(CalculationsManager::class.java, posNext.qualifier)
                        .value.calculationsSectorCache.getOrNull(it.id)
                },
                sectorSelection.useAlternativeSector,
            ),
            when {
                // Returned items reuse their stored tax payments as fixed taxation, each paired
                // with the item's total base value, so the refund matches what was booked; other
                // items let the engine tax them.
                isReturned -> Taxation.Fixed(
                    total.taxPayments.map {
                        createTaxPayment(
                            identifier = it.salesTax,
                            salesTax = it.salesTax.toApiv3Reference(),
                            rate = it.taxRate,
                            amount = it.amount,
                            baseValue = total.base,
                            included = it.included,
                        )
                    },
                )

                else -> Taxation.Default()
            },
            tagReferences.map {
                // Tag references are rebuilt as API v3 references from their id, name and number.
                cloud.apiv3.model.ModelReference(
                    it.id,
                    it.name,
                    it.number,
                )
            },
        )
    }

    // Declared in the body, so it is left out of equals, hashCode and copy; every copy, including
    // the results of merge, unaryMinus and updateFromCalculationsResult, starts with false, and
    // callers must set it again after copying.
    var isReturned: Boolean = false

    // The printer's total price is the total's base and its base price is the total's gross; the
    // tax percent is taken from the first tax payment only, or zero when there is none.
    override fun toPrinter(posNext: PosNext) = Position(
        totalPrice = total.base,
        basePrice = total.gross,
        discountAmount = total.discount,
        taxPercent = total.taxPayments.firstOrNull()?.taxRate ?: BigDecimal.ZERO,
        recognitionCode = number,
        description = withName(),
        quantity = quantity,
        serialNumbers = serialNumbers.toList(),
        discounts = discounts.map {
            SaleDiscount(
                it.value,
                it.label,
            )
        },
        infoTexts = infoTexts.map {
            it.toPrinter(posNext)
        },
        seller = sellerReference?.let {
            Seller(it.name, it.number)
        },
    )

    // These three overrides only delegate to the inherited default implementations.
    override fun withNumber() = super.withNumber()

    override fun toModelReference() = super.toModelReference()

    override fun toApiv3Reference() = super.toApiv3Reference()

    // Applies the engine's quantity, unit price, total, discounts and special price configuration
    // to a copy; every other field, such as description, references and serial numbers, stays as
    // it was.
    fun updateFromCalculationsResult(calculationsResult: SaleResult, posNext: PosNext): Sale {
        val calculationsQuantity = calculationsResult.quantityValue
        // The unit price is scaled to three decimals with HALF_UP and negated for a negative
        // quantity: a scaled 2.50 with quantity -3 is stored as -2.50.
        val calculationsUnitPrice = calculationsResult.unitPriceScaled(3, RoundingMode.HALF_UP)
            .let {
                when {
                    calculationsResult.quantityValue.isNegative() -> it.negate()
                    else -> it
                }
            }.let {
                TotalPrice.fromCalculations(it, posNext)
            }
        val total = calculationsResult.total.price()
        val calculationsTotalPrice = TotalPrice.fromCalculations(total, posNext)
        // If this item had any FIXED discount, every discount the engine returns is marked FIXED.
        // That keeps the next toCalculations call in fixed discounting mode instead of letting the
        // engine recompute the discounts.
        val calculationsDiscounts = total.getDiscounts().map {
            Discount.fromCalculations(it, posNext).let { discount ->
                when {
                    discounts.any { it.type == Discount.Type.FIXED } -> discount.copy(type = Discount.Type.FIXED)

                    else -> discount
                }
            }
        }

        // This copy resets isReturned to false.
        return copy(
            quantity = calculationsQuantity,
            unitPrice = calculationsUnitPrice,
            total = calculationsTotalPrice,
            discounts = calculationsDiscounts,
            specialPriceConfigurationReference = ModelReference.fromApiv3OrNull(
                calculationsResult.specialPriceConfigurationReference,
                posNext,
            ),
        )
    }

    // Only ALTERNATIVE turns on the alternative sector; DEFAULT and UNDEFINED behave the same when
    // converted for the engine.
    enum class SectorSelection {
        DEFAULT,
        ALTERNATIVE,
        UNDEFINED;

        val useAlternativeSector
            get() = this == ALTERNATIVE
    }

    // Keeps only the product, quantity, total, indent and external references; prices, discounts
    // and descriptions are dropped.
    fun toVoidedItem(): VoidedReceiptItem {
        return VoidedReceiptItem(
            externalReferences = externalReferences,
            indent = indent,
            product = productReference,
            quantity = quantity,
            total = total,
        )
    }

    // Negates only the total and the quantity: quantity 2 becomes -2, while the unit price and
    // discounts keep their signs.
    operator fun unaryMinus(): Sale {
        return copy(
            total = total.unaryMinus(),
            quantity = quantity.negate(),
        )
    }

    // Booking time is truncated for the server, only info texts without an image are kept and
    // reduced to their text, and manualPrice just records whether a custom price exists. The unit
    // price, bundle quantity, tags and producers are not passed on.
    fun toReceiptItem(index: Int): ReceiptItem = ReceiptItem(
        attendance = eventAttendanceReference,
        bookingTime = bookingTime.truncateForStudio(),
        commodityGroup = commodityGroupReference,

        description = description,
        discounts = discounts,
        externalReferences = externalReferences,
        indent = indent,
        index = index,
        infoTexts = infoTexts.filter { it.image == null }.map { it.text },

        manualPrice = customPrice != null,
        product = productReference,
        quantity = quantity,
        recognitionNumber = recognitionNumber,
        returnOriginalReceiptReference = returnOriginalReceiptReference,
        returnReason = returnReason?.let {
            ReceiptItemReturnReason(
                it,
            )
        },
        sector = sectorSelectionReference,
        seller = sellerReference,
        serialNumbers = serialNumbers,
        specialPriceConfiguration = specialPriceConfigurationReference,
        total = total,
    )

    // Two items merge only if their ids differ, they describe the same product under the same
    // conditions, and neither is a return. References are compared by id alone. Quantity uses
    // compareTo, so 1.0 and 1.00 match, and bundle quantity also ignores scale. Custom price and
    // producers use full equality.
    fun canMerge(other: Sale) = id != other.id &&
            description == other.description &&
            productReference.id == other.productReference.id &&
            infoTexts.canMerge(other.infoTexts) &&
            sellerReference?.id == other.sellerReference?.id &&
            itemSequenceReference?.id == other.itemSequenceReference?.id &&
            customPrice == other.customPrice &&
            indent == other.indent &&
            recognitionNumber == other.recognitionNumber &&
            commodityGroupReference?.id == other.commodityGroupReference?.id &&
            returnReason == null &&
            producers == other.producers &&
            other.returnReason == null &&
            returnOriginalReceiptReference == null &&
            other.returnOriginalReceiptReference == null &&
            sectorSelectionReference?.id == other.sectorSelectionReference?.id &&
            ticketDefinitionReference?.id == other.ticketDefinitionReference?.id &&
            eventAttendanceReference?.id == other.eventAttendanceReference?.id &&
            quantity.compareTo(other.quantity) == 0 &&
            bundleQuantity.equalsIgnoringScale(other.bundleQuantity) &&
            externalReferences == other.externalReferences &&
            temporaryExternalReferences == other.temporaryExternalReferences

    // Keeps this item's quantity and prices and unions the serial numbers as a set. Tag references
    // are concatenated as a list, so a tag present on both items appears twice.
    fun merge(other: Sale) = copy(
        serialNumbers = serialNumbers + other.serialNumbers,
        tagReferences = tagReferences + other.tagReferences,
    )

    // Keeps only discounts that are neither MANUAL nor receipt-level discounts, for example before
    // the engine recomputes them.
    fun removeManualDiscounts() = copy(
        discounts = discounts.filter {
            it.type != Discount.Type.MANUAL && !it.receiptDiscount
        },
    )

    // Converters that build items from server receipt items and from engine results, and write
    // them back as server receipt items.
    companion object : Apiv3Converter<Sale, cloud.apiv3.model.ReceiptItem>, FromCalculationsConvertable<Sale, SaleResult> {
        // Throws NextException when the server item lacks an id or a product. Missing booking time
        // defaults to now and missing quantity defaults to 1. The description falls back to the
        // product name, and the number falls back from the recognition number to the product
        // number to an empty string. The unit price is the total divided by the quantity.
        override fun fromApiv3(input: cloud.apiv3.model.ReceiptItem, posNext: PosNext, useFallback: Boolean) = Sale(
            articleCodeAssigning = null,
            bookingTime = input.bookingTime ?: OffsetDateTime.now(),
            id = input.id ?: throw NextException(
                "No value was present for type ${UUID::class.simpleName}.",
                MessageKey.GENERAL_ERROR,
            ),
            bundleQuantity = BigDecimal.ONE,
            commodityGroupReference = input.commodityGroup?.let { ModelReference.fromApiv3(it, posNext) },
            customPrice = null,
            description = input.description ?: input.product?.name,
            eventAttendanceReference = null,
            externalReferences = input.externalReferences.orEmpty(),
            indent = input.indent,
            infoTexts = input.infoTexts.orEmpty().map {
                InfoText(text = it)
            },
            itemSequenceReference = null,
            temporaryExternalReferences = emptyMap(),
            prepaidTransactionId = null,
            productReference = ModelReference.fromApiv3(
                input.product ?: throw NextException(
                    "No value was present for type ${cloud.apiv3.model.ModelReference::class.simpleName}.",
                    MessageKey.GENERAL_ERROR,
                ),
                posNext,
            ),
            quantity = input.quantity ?: BigDecimal.ONE,
            recognitionNumber = input.recognitionNumber,
            returnOriginalReceiptReference = ModelReference.fromApiv3OrNull(input.returnOriginalReceiptReference, posNext),
            returnReason = input.returnReason?.reasonText,
            sectorSelection = SectorSelection.DEFAULT,
            sectorSelectionReference = ModelReference.fromApiv3OrNull(input.sector, posNext),
            sellerReference = ModelReference.fromApiv3OrNull(input.seller, posNext),
            serialNumbers = input.serialNumbers.orEmpty(),
            specialPriceConfigurationReference = ModelReference.fromApiv3OrNull(input.specialPriceConfiguration, posNext),
            total = input.total?.let {
                TotalPrice.fromApiv3(it, posNext)
            } ?: TotalPrice(),
            unitPrice = (input.total?.let {
                TotalPrice.fromApiv3(it, posNext)
            } ?: TotalPrice()).div(input.quantity ?: BigDecimal.ONE),
            discounts = input.discounts.orEmpty().map { Discount.fromApiv3(it, posNext, useFallback) },
            number = input.recognitionNumber ?: input.product?.number ?: "",
        )

        // Always writes the item at index 0, so any receipt position must be set by calling
        // toReceiptItem directly.
        override fun toApiv3(input: Sale): cloud.apiv3.model.ReceiptItem {
            return input.toReceiptItem(0).toApiv3()
        }

        // Creates a new, externallyManaged item with a random id from an engine result; the
        // product reference and number come from the result's product fields. The unit price is
        // scaled and signed the same way as in updateFromCalculationsResult.
        override fun fromCalculations(input: SaleResult, posNext: PosNext) = Sale(
            articleCodeAssigning = null,
            bookingTime = OffsetDateTime.now(),
            bundleQuantity = BigDecimal.ONE,
            commodityGroupReference = null,
            customPrice = null,
            description = null,
            discounts = input.total.price().getDiscounts().map {
                Discount.fromCalculations(it, posNext)
            },
            eventAttendanceReference = null,
            externalReferences = emptyMap(),
            indent = null,
            infoTexts = emptyList(),
            itemSequenceReference = null,
            temporaryExternalReferences = emptyMap(),
            prepaidTransactionId = null,
            productReference = ModelReference(
                id = input.productId,
                number = input.productNumber,
                name = input.productName,
            ),
            quantity = input.quantityValue,
            recognitionNumber = null,
            returnOriginalReceiptReference = null,
            returnReason = null,
            sectorSelection = SectorSelection.DEFAULT,
            sectorSelectionReference = null,
            sellerReference = null,
            serialNumbers = emptySet(),
            specialPriceConfigurationReference = ModelReference.fromApiv3OrNull(
                input.specialPriceConfigurationReference,
                posNext,
            ),
            total = input.total.price().let {
                TotalPrice.fromCalculations(it, posNext)
            },
            unitPrice = input.unitPriceScaled(3, RoundingMode.HALF_UP).let {
                when {
                    input.quantityValue.isNegative() -> it.negate()
                    else -> it
                }
            }.let {
                TotalPrice.fromCalculations(it, posNext)
            },
            externallyManaged = true,
            id = UUID.randomUUID(),
            number = input.productNumber,
        )
    }

}


/**
 * Returns true when each item in this list finds its own mergeable partner in other. A partner is
 * used at most once, so two identical items need two partners. Unmatched extra items in other are
 * not checked, so [a] against [a', b] is true, and an empty receiver is always true.
 */
fun List<Sale>.canMerge(
    other: List<Sale>,
): Boolean {
    // Works on a copy so that removing matched partners leaves the caller's list untouched.
    val list = other.toMutableList()
    forEach { mine ->
        var foundEqualSale = false
        // Takes the first mergeable candidate in order, with no search for a different pairing.
        list.firstOrNull {
            mine.canMerge(it)
        }?.also {
            foundEqualSale = true
            // Removing the partner stops a later item in this list from matching the same one.
            list.remove(it)
        }
        // One item without a partner is enough to fail the whole comparison.
        if (!foundEqualSale) return false
    }
    return true
}
