/*
 * Groups PaymentTotal entries under one card brand, currency and instrument type, serializable
 * with kotlinx.
 */
package net.selsania.korona.pos.payment.device.nexo

import kotlinx.serialization.Serializable

@Serializable
data class TransactionTotal(
    val cardBrand: String,
    val paymentCurrency: String,
    val paymentInstrumentType: String,
    val paymentTotals: List<PaymentTotal>
)
