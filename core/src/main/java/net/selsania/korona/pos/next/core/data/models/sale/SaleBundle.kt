/*
 * Defines a bundle of one main sale plus additional sales that share a quantity, a total and
 * manual discounts, and converts it to the calculations model, printer positions and receipt
 * items, and back from calculation results. Extensions on lists of bundles flatten them into
 * sales, receipt items or voided items, and sum tax payments per sales tax. Merging compares
 * discounts per unit: absolute manual discounts are divided by the bundle quantity, so bundles of
 * different quantities can match, and merge then adds up their absolute operands.
 */
package net.selsania.korona.pos.next.core.data.models.sale

import cloud.apiv3.model.TaxPayment
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.receipt.SaleBundle as CalculationsSaleBundle
import net.selsania.korona.pos.calculations.core.receipt.SaleBundleResult
import net.selsania.korona.pos.calculations.core.receipt.createSaleBundle
import net.selsania.korona.pos.calculations.core.receipt.quantity
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.FromCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToPrinterConvertable
import net.selsania.korona.pos.next.core.data.models.discount.ManualDiscount
import net.selsania.korona.pos.next.core.data.models.price.TotalPrice
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptItem
import net.selsania.korona.pos.next.core.data.models.receipt.VoidedReceiptItem
import net.selsania.korona.pos.next.core.utils.extensions.isNegative
import net.selsania.korona.pos.next.core.utils.extensions.posDivide
import net.selsania.korona.pos.next.print.next.models.receipt.Position
import net.selsania.korona.pos.next.print.next.models.receipt.SaleDiscount
import net.selsania.korona.pos.next.print.next.models.receipt.Seller

/**
 * Starts from this bundle's discounts and folds in only the other bundle's ABSOLUTE discounts.
 * Other discount types from the other bundle are not added.
 */
private fun SaleBundle.mergeManualDiscounts(other: SaleBundle): List<ManualDiscount> {
    val result = mutableListOf<ManualDiscount>()
    result.addAll(manualDiscounts)

    // Example: mine has operand 2 at quantity 2 and the other has operand 3 at quantity 3. Both
    // are 1 per unit, so they match and the result holds operand 5.
    other.manualDiscounts.filter { it.discountType == ManualDiscount.DiscountType.ABSOLUTE }.forEach { discount ->
        result.indexOfFirst { mine ->
            mine.demerge(quantity).equates(discount.demerge(other.quantity))
        }.takeIf { it >= 0 }?.also { index ->
            val item = result[index]
            // Only the first per-unit match absorbs the discount; an other-bundle discount with no
            // match is dropped.
            result[index] = item.copy(
                operand = item.operand + discount.operand
            )
        }
    }

    return result
}

/**
 * ABSOLUTE discounts become per-unit amounts by dividing by the bundle quantity; other discount
 * types pass through unchanged.
 */
fun SaleBundle.demergeManualDiscounts(): List<ManualDiscount> = manualDiscounts.map { discount ->
    discount.takeUnless { it.discountType == ManualDiscount.DiscountType.ABSOLUTE }
        ?: discount.demerge(quantity)
}

private fun ManualDiscount.demerge(saleBundleQuantity: BigDecimal) = copy(
    operand = operand.posDivide(saleBundleQuantity)
)

/**
 * Operands are compared with compareTo, so 2.0 and 2.00 count as equal, which BigDecimal.equals
 * would reject.
 */
private fun ManualDiscount.equates(
    other: ManualDiscount,
) = level == other.level
        && label == other.label
        && discountableSales == other.discountableSales
        && discountType == other.discountType
        && receiptDiscount == other.receiptDiscount
        && operand.compareTo(other.operand) == 0

/**
 * Order-independent multiset comparison: each matched element of the other list is removed, so
 * duplicates must occur equally often on both sides.
 */
private infix fun List<ManualDiscount>.equates(other: List<ManualDiscount>): Boolean {
    if (size != other.size) return false
    val list = other.toMutableList()
    forEach { mine ->
        val index = list.indexOfFirst { mine.equates(it) }
        if (index == -1) return false
        list.removeAt(index)
    }
    return true
}

/**
 * Compares per-unit versions, so a bundle of quantity 2 with absolute 4 matches a bundle of
 * quantity 1 with absolute 2.
 */
private fun SaleBundle.canMergeManualDiscounts(other: SaleBundle): Boolean {
    return demergeManualDiscounts() equates other.demergeManualDiscounts()
}

/**
 * Numbers items continuously across bundles: a bundle with a main sale and two additional sales
 * takes indices 0 to 2, and the next bundle starts at 3.
 */
fun List<SaleBundle>.flattenToReceiptItems(): List<ReceiptItem> {
    var nextIndex = 0
    return this.map { saleBundle ->
        saleBundle.toReceiptItems(nextIndex).also { nextIndex += it.size }
    }.flatten()
}

/**
 * Keeps bundle order, with each bundle's main sale before its additional sales.
 */
fun List<SaleBundle>.flattenToVoidedItems(): List<VoidedReceiptItem> {
    return map { bundle ->
        bundle.toVoidedItems()
    }.flatten()
}

/**
 * Creates a list of all [Sale]s. Both those in [SaleBundle.sale] and [SaleBundle.additionalSales]
 * @return List of [Sale]s
 */
fun List<SaleBundle>.flatten(): List<Sale> {
    // Each bundle contributes its main sale first, then its additional sales in their list order.
    val list = mutableListOf<Sale>()
    forEach { saleBundle ->
        list.add(saleBundle.sale)
        saleBundle.additionalSales.forEach(list::add)
    }
    return list
}

/**
 * Payments from all main and additional sales are grouped by sales tax in first-seen order and
 * their amounts are summed.
 */
fun List<SaleBundle>.groupTaxPayments(): List<TaxPayment> {
    val sales = flatten()
    val list = mutableListOf<TaxPayment>()
    sales.flatMap { it.total.taxPayments }
        .groupBy { it.salesTax }.apply {
            forEach { (salesTaxReference, payments) ->
                val sum = payments.sumOf { it.amount }
                // The included flag and tax rate of a group are taken from its first payment.
                val included = payments.firstOrNull()?.included
                list.add(
                    TaxPayment(
                        sum,
                        included,
                        salesTaxReference.toApiv3Reference(),
                        payments.firstOrNull()?.taxRate
                    )
                )
            }
        }
    return list
}

/**
 * A bundle of sales with a common quantity; the main sale, not the bundle, supplies number, name
 * and printed quantity.
 */
@Serializable
data class SaleBundle(
    val sale: Sale,
    val additionalSales: List<Sale> = emptyList(),
    val additionalSalesVisibility: AdditionalSalesVisibility = AdditionalSalesVisibility.VISIBLE,
    @Serializable(with = BigDecimalSerializer::class)
    val quantity: BigDecimal = BigDecimal.ZERO,
    val total: TotalPrice = TotalPrice(),

    val manualDiscounts: List<ManualDiscount> = emptyList(),
    val position: Int = 0,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
) : IdModel, ToCalculationsConvertable<CalculationsSaleBundle>,
    ToPrinterConvertable<Position> {

    /**
     * In the code shown here it is only compared in canMerge, where both bundles must have the
     * same value.
     */
    @Serializable
    enum class AdditionalSalesVisibility {
        HIDDEN,
        HIDE_PRICE,
        HIDE_QUANTITY_AND_PRICE,
        VISIBLE,
    }

    companion object : FromCalculationsConvertable<SaleBundle, SaleBundleResult> {

        /**
         * Each conversion creates a new random id; manual discounts, position and visibility keep
         * their defaults.
         */
        override fun fromCalculations(
            input: SaleBundleResult,
            posNext: PosNext
        ) = SaleBundle(
            id = UUID.randomUUID(),
            total = TotalPrice.fromCalculations(input.total().price(), posNext),
            quantity = input.quantity,
            sale = Sale.fromCalculations(input.sale(), posNext),
            additionalSales = input.additionalSales().map { Sale.fromCalculations(it, posNext) }
        )
    }

    override fun withNumber(): String = sale.number

    override fun withName(): String = sale.withName()

    /**
     * A bundle counts as a return when its quantity is negative, a return reason is set, or it
     * references an original receipt.
     */
    fun isModifiable() = !quantity.isNegative() && sale.returnReason.isNullOrEmpty() && sale.returnOriginalReceiptReference == null

    /**
     * Assigns the returned flag on every sale before converting it, so each converted sale carries
     * it.
     */
    override suspend fun toCalculations(posNext: PosNext): CalculationsSaleBundle {
        sale.isReturned = !isModifiable()
        val calculationsSale = sale.toCalculations(posNext)

        val additionalSaleBundles = additionalSales.map {
            it.isReturned = !isModifiable()
            it.toCalculations(posNext)
        }
        val discounts = manualDiscounts.map { it.toCalculations(posNext) }

        return createSaleBundle(this, quantity, calculationsSale, additionalSaleBundles, discounts)
    }

    /**
     * Prints the recognition number when present and otherwise the sale number; the tax rate comes
     * from the first tax payment, or zero without one.
     */
    override fun toPrinter(posNext: PosNext): Position {
        val number = sale.recognitionNumber ?: sale.number
        val quantity = sale.quantity
        val grossUnitPrice = sale.unitPrice.gross
        val totalGross = sale.total.gross
        val totalDiscount = sale.total.discount
        val taxPayment = sale.total.taxPayments.firstOrNull()
        val taxRate = taxPayment?.taxRate ?: BigDecimal.ZERO
        val name = sale.withName()
        val discounts = sale.discounts.map { discount -> SaleDiscount(discount.value, discount.label) }
        val serialNumbers = sale.serialNumbers.toList()
        val infoTexts = sale.infoTexts.map { it.toPrinter(posNext) }
        
        // Seller of the main sale, or an empty seller if none is set
        val seller = sale.sellerReference?.let { sellerRef ->
            Seller(sellerRef.name, sellerRef.number)
        } ?: Seller()
        
        // Map sub-articles (additional sales)
        val subArticles = additionalSales.map { additionalSale ->
            additionalSale.toPrinter(posNext)
        }

        return Position(
            grossUnitPrice,
            totalGross,
            totalDiscount,
            taxRate,
            number,
            name,
            quantity,
            infoTexts,
            serialNumbers,
            discounts,
            seller,
            subArticles,
        )
    }

    /**
     * Additional sales are paired with the result's additional sales by index, so both lists need
     * the same order and at least as many result entries; id, manual discounts and position are
     * kept.
     */
    fun updateFromCalculationsResult(calculationsResult: SaleBundleResult, posNext: PosNext): SaleBundle {

        val total = TotalPrice.fromCalculations(calculationsResult.total().price(), posNext)
        val quantity = calculationsResult.quantity
        val mainSale = sale.updateFromCalculationsResult(calculationsResult.sale(), posNext)
        val additionalSales = additionalSales.mapIndexed { index, sale ->
            sale.updateFromCalculationsResult(calculationsResult.additionalSales()[index], posNext)
        }

        return copy(
            total = total,
            quantity = quantity,
            sale = mainSale,
            additionalSales = additionalSales,
        )
    }

    /**
     * Returns one item for the main sale plus one per additional sale, indexed consecutively from
     * startIndex.
     */
    fun toReceiptItems(startIndex: Int): List<ReceiptItem> {
        val result = mutableListOf<ReceiptItem>()
        var index = startIndex
        result += sale.toReceiptItem(index)
        index++

        additionalSales.forEach {
            result += it.toReceiptItem(index)
            index++
        }

        return result
    }

    fun toVoidedItems(): List<VoidedReceiptItem> = listOf<VoidedReceiptItem>()
        .plus(sale.toVoidedItem())
        .plus(additionalSales.map { it.toVoidedItem() })

    /**
     * Manual discounts stay as they are; only totals, quantity and the sales are negated.
     */
    operator fun unaryMinus() = copy(
        total = -total,
        quantity = quantity.negate(),
        sale = -sale,
        additionalSales = additionalSales.map { -it },
    )

    /**
     * Scales only the bundle quantity and total; the contained sales are left unchanged.
     */
    operator fun times(quantity: BigDecimal) = copy(
        quantity = this.quantity * quantity,
        total = total * quantity
    )

    /**
     * A zero divisor returns the bundle unchanged instead of throwing; Kotlin's BigDecimal
     * division rounds half-even at the scale of the left operand.
     */
    operator fun div(quantity: BigDecimal) = if (quantity.compareTo(BigDecimal.ZERO) == 0) this else copy(
        quantity = this.quantity / quantity,
        total = total / quantity,
    )

    /**
     * Requires different ids, so a bundle never merges with itself.
     */
    fun canMerge(other: SaleBundle): Boolean {
        return sale.canMerge(other.sale) &&
                manualDiscounts.count() == other.manualDiscounts.count() &&
                canMergeManualDiscounts(other) &&
                additionalSales.count() == other.additionalSales.count() &&
                additionalSales.canMerge(other.additionalSales) &&
                additionalSalesVisibility == other.additionalSalesVisibility &&
                this.id != other.id
    }

    /**
     * Only positive whole quantities qualify: 3.00 strips to scale 0 and passes, 2.5 has scale 1
     * and fails; any serial number on a sale blocks it.
     */
    fun canDemerge() = quantity > BigDecimal.ZERO &&
            quantity.stripTrailingZeros().scale() <= 0 &&
            sale.serialNumbers.isEmpty() &&
            !additionalSales.any { it.serialNumbers.isNotEmpty() }

    /**
     * Does not check canMerge itself; total, additional sales and id are kept from this bundle.
     */
    fun merge(other: SaleBundle) = copy(
        sale = sale.merge(other.sale),
        quantity = quantity + other.quantity,
        manualDiscounts = mergeManualDiscounts(other)
    )
}
