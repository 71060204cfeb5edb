/*
 * Holds one discount's label, level, value, optional promotion reference, and receipt and manual
 * flags.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.ModelReference
import java.math.BigDecimal

data class Discount(
    val label: String,
    val level: Int,
    val promotion: ModelReference? = null,
    val receiptDiscount: Boolean,
    val isManualDiscount: Boolean = false,
    val value: BigDecimal
)
