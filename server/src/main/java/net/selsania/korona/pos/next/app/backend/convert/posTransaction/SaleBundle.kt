/*
 * Converts a core SaleBundle into the PosTransaction.SaleBundle message. The main sale, each
 * additional sale, the total and each manual discount are handed to other converters. Only the
 * additional-sales visibility is mapped here, by a private helper that wraps the result in an
 * EnumWrapper.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.data.models.discount.ManualDiscount
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.data.models.sale.SaleBundle
import net.selsania.korona.pos.next.model.app.message.PosTransaction

/**
 * map keeps the order of additional sales and manual discounts, and an empty list stays empty.
 */
fun SaleBundle.toPosTransactionSaleBundle(): PosTransaction.SaleBundle =
    PosTransaction.SaleBundle(
        id = id.toKotlinUUID(),
        sale = sale.toPosTransactionSale(),
        additionalSales = additionalSales.map(Sale::toPosTransactionSale),
        additionalSalesVisibility = additionalSalesVisibility.toAdditionalSalesVisibility(),
        total = total.toPosTransactionPrice(),
        manualDiscounts = manualDiscounts.map(ManualDiscount::toPosTransactionManualDiscount)
    )

/**
 * Maps the four visibility values by matching name, wrapping them the same way the payment service
 * type is wrapped.
 */
private fun SaleBundle.AdditionalSalesVisibility.toAdditionalSalesVisibility(): EnumWrapper<PosTransaction.SaleBundle.AdditionalSalesVisibility> {
    val visibility = when (this) {
        SaleBundle.AdditionalSalesVisibility.HIDDEN -> PosTransaction.SaleBundle.AdditionalSalesVisibility.HIDDEN
        SaleBundle.AdditionalSalesVisibility.HIDE_PRICE -> PosTransaction.SaleBundle.AdditionalSalesVisibility.HIDE_PRICE
        SaleBundle.AdditionalSalesVisibility.HIDE_QUANTITY_AND_PRICE -> PosTransaction.SaleBundle.AdditionalSalesVisibility.HIDE_QUANTITY_AND_PRICE
        SaleBundle.AdditionalSalesVisibility.VISIBLE -> PosTransaction.SaleBundle.AdditionalSalesVisibility.VISIBLE
    }
    // The wrapper receives the constant's name and a single-element array of that constant plus
    // the enum class, for example HIDE_PRICE with [HIDE_PRICE].
    return EnumWrapper(visibility.name, arrayOf(visibility), PosTransaction.SaleBundle.AdditionalSalesVisibility::class)
}
