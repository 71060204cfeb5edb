/*
 * Bundles the receipt components' text labels into one immutable value that callers pass in as a
 * whole.
 */
package net.selsania.korona.pos.next.shared.components.receipt

/**
 * As a data class, two instances holding the same strings compare equal, and copy() can replace
 * single labels while keeping the rest.
 */
data class ReceiptTranslations(
    val amount: String,
    val cashier: String,
    val currencyDivider: String,
    val customer: String,
    val customerGroupShort: String,
    val date: String,
    val locale: String,
    val number: String,
    val numbers: String,
    val organizationalUnitShort: String,
    val pointOfSale: String,
    val receipt: String,
    val remove: String,
    val returnItem: String,
    val manualDiscountAbsolute: String,
    val manualDiscountRelative: String,
    val unredeemedCoupons: String,
    val producerFailure: String,
    val paymentTerminalError: String,
    val cancelReceipt: String,
    val less: String,
    val discount: String,
    val warning: String,
    val close: String,
    val edit: String,
    val editNote: String,
    val image: String,
)
