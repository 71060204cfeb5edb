package net.selsania.korona.pos.next.core.data.models.sale

import cloud.apiv3.model.TaxPayment

import java.math.BigDecimal

import net.selsania.korona.pos.next.core.data.models.discount.ManualDiscount
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptItem
import net.selsania.korona.pos.next.core.data.models.receipt.VoidedReceiptItem
import net.selsania.korona.pos.next.core.utils.extensions.posDivide

private fun SaleBundle.mergeManualDiscounts(other: SaleBundle): List<ManualDiscount> {
    val result = mutableListOf<ManualDiscount>()
    result.addAll(manualDiscounts)

    // Absolute discounts are matched on their per-unit amount and summed, e.g. 10 over quantity 2
    // and 15 over quantity 3 both give 5, merging to 25.
    other.manualDiscounts.filter { it.discountType == ManualDiscount.DiscountType.ABSOLUTE }.forEach { discount ->
        result.indexOfFirst { mine ->
            mine.demerge(quantity).equates(discount.demerge(other.quantity))
        }.takeIf { it >= 0 }?.also { index ->
            val item = result[index]
            result[index] = item.copy(
                operand = item.operand + discount.operand
            )
        }
    }

    return result
}

/**
 * Absolute amounts are divided by the bundle quantity so bundles of different sizes compare per
 * unit; percentage discounts stay unchanged.
 */
fun SaleBundle.demergeManualDiscounts(): List<ManualDiscount> = manualDiscounts.map { discount ->
    discount.takeUnless { it.discountType == ManualDiscount.DiscountType.ABSOLUTE }
        ?: discount.demerge(quantity)
}

private fun ManualDiscount.demerge(saleBundleQuantity: BigDecimal) = copy(
    operand = operand.posDivide(saleBundleQuantity)
)

/**
 * compareTo ignores BigDecimal scale, so 5.0 and 5.00 count as equal.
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
 * Order is ignored; each match is removed, so duplicates must occur equally often on both sides.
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

private fun SaleBundle.canMergeManualDiscounts(other: SaleBundle): Boolean {
    return demergeManualDiscounts() equates other.demergeManualDiscounts()
}

fun List<SaleBundle>.flattenToReceiptItems(): List<ReceiptItem> {
    return this.mapIndexed { index, saleBundle ->
        saleBundle.toReceiptItems(index)
    }.flatten()
}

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
    // Each bundle's main sale comes before its additional sales.
    val list = mutableListOf<Sale>()
    forEach { saleBundle ->
        list.add(saleBundle.sale)
        saleBundle.additionalSales.forEach(list::add)
    }
    return list
}

fun List<SaleBundle>.groupTaxPayments(): List<TaxPayment> {
    val sales = flatten()
    val list = mutableListOf<TaxPayment>()
    sales.flatMap { it.total.taxPayments }
        .groupBy { it.salesTax }.apply {
            forEach { (salesTaxReference, payments) ->
                val sum = payments.sumOf { it.amount }
                // groupBy never yields an empty group; included and taxRate come from the group's
                // first payment, and the others are not checked.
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
