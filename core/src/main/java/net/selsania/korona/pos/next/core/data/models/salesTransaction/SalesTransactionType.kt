/*
 * Marks a sales transaction as either a plain receipt or a customer order tied to a reference,
 * encoded polymorphically under fixed type names.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.data.models.Reference

@Serializable
@SerialName("SalesTransactionType")
sealed interface SalesTransactionType {
    /**
     * These serial names are written into encoded data to identify the subtype, so renaming one
     * stops older encoded transactions from decoding.
     */
    @Serializable
    @SerialName("SalesTransactionType.Receipt")
    data object Receipt: SalesTransactionType

    @Serializable
    @SerialName("SalesTransactionType.CustomerOrder")
    data class CustomerOrder(
        val customerOrderReference: Reference
    ): SalesTransactionType
}
