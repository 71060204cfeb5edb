/*
 * Carries the values of one voucher transaction as an immutable data class typed as a PrintObject.
 * Every property has a default, so callers can name only the fields they know, and nothing here
 * checks or derives a value.
 */
package net.selsania.korona.pos.next.print.next.models.general

import java.math.BigDecimal

/**
 * No property is nullable. The balanceKnown and hasOwner flags sit beside balance and owner, whose
 * defaults are zero and an empty Owner.
 */
data class VoucherTransaction(
        val voucherDefinitionNumber: String = "",
        val serialNumber: String = "",
        val bookingTime: String = "",
        val amount: BigDecimal = BigDecimal.ZERO,
        val price: BigDecimal = BigDecimal.ZERO,
        val taxed: Boolean = false,
        val netPrice: BigDecimal = BigDecimal.ZERO,
        val grossPrice: BigDecimal = BigDecimal.ZERO,
        val taxPercentage: BigDecimal = BigDecimal.ZERO,
        val taxAmount: BigDecimal = BigDecimal.ZERO,
        val balanceKnown: Boolean = false,
        val balance: BigDecimal = BigDecimal.ZERO,
        val description: String = "",
        val voucherDefinitionName: String = "",
        val hasOwner: Boolean = false,
        val owner: Owner = Owner(),
        val validTo: String = "",
        val headerText: String = "",
        val footerText: String = ""
) : PrintObject {

    /**
     * Owner details nested in the transaction, with all four fields defaulting to empty strings.
     */
    data class Owner(
            val firstName: String = "",
            val lastName: String = "",
            val customerNumber: String = "",
            val name: String = ""
    )

}
