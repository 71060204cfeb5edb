/*
 * Declares the suspending calls made to a Genius payment device: checking status, starting card,
 * keyed or keyed gift entry, cancelling, and managing an order's items and totals identified by an
 * order string. Item calls pass both the item's own amounts and the order's running totals.
 */
package net.selsania.korona.pos.payment.device.merchantware.genius

import java.math.BigDecimal

public interface Genius {

    public suspend fun checkStatus(): StatusResult

    public suspend fun initiateTransaction(transportKey: String?): TransactionResult

    public suspend fun initiateKeyedEntry(): StatusResult

    public suspend fun initiateKeyedGiftEntry(): StatusResult

    public suspend fun cancel(): CancelResult

    public suspend fun startSku(order: String?): OrderStartResult

    public suspend fun endSku(order: String?): OrderEndResult

    public suspend fun addItem(
        order: String?,
        sku: String?,
        itemId: String?,
        number: String?,
        name: String?,
        quantity: BigDecimal?,
        amount: BigDecimal?,
        taxAmount: BigDecimal?,
        totalAmount: BigDecimal?,
        totalTaxAmount: BigDecimal?,
    ): OrderItemResult

    /**
     * Parameters come in a different order from addItem: number comes before sku, and targetItemId
     * replaces itemId. Named arguments guard against swapped values.
     */
    public suspend fun updateItem(
        order: String?,
        number: String?,
        sku: String?,
        name: String?,
        quantity: BigDecimal?,
        amount: BigDecimal?,
        taxAmount: BigDecimal?,
        totalAmount: BigDecimal?,
        totalTaxAmount: BigDecimal?,
        targetItemId: String?,
    ): OrderItemResult

    /**
     * Takes just the item id and the order totals, with no item amounts.
     */
    public suspend fun removeItem(
        order: String?,
        itemId: String?,
        totalAmount: BigDecimal?,
        totalTaxAmount: BigDecimal?,
    ): OrderItemResult

    public suspend fun discountItem(
        order: String?,
        sku: String?,
        itemId: String?,
        number: String?,
        name: String?,
        quantity: BigDecimal?,
        amount: BigDecimal?,
        taxAmount: BigDecimal?,
        totalAmount: BigDecimal?,
        totalTaxAmount: BigDecimal?,
        targetItemId: String?,
    ): OrderItemResult

    /**
     * Only order totals are passed, with no item fields.
     */
    public suspend fun updateTotal(
        order: String?,
        totalAmount: BigDecimal?,
        totalTaxAmount: BigDecimal?,
    ): UpdateTotalResult
}
