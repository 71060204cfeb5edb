/*
 * Orders tax payments by taxRate ascending, null rates first; a non-TaxPayment argument throws
 * ClassCastException.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.TaxPayment
import kotlin.comparisons.compareValues

class TaxPaymentTaxRateComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as TaxPayment).taxRate,
        (b as TaxPayment).taxRate
    )
}
