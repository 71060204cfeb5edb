/*
 * Holds a price total as base, discount, gross and net amounts plus the tax payments behind them,
 * and converts it to and from the apiv3 model and the calculations PriceSum. The companion does
 * the conversions, and nested tax payments go through TaxPayment's own converters. The instance
 * toApiv3 hands itself to the companion. Operators add, subtract, scale and negate all four
 * amounts together. Equality and hashing compare amounts by numeric value and ignore the order of
 * tax payments.
 */
package net.selsania.korona.pos.next.core.data.models.price

import cloud.apiv3.model.serializer.BigDecimalSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.receipt.PriceSum
import net.selsania.korona.pos.calculations.core.receipt.base
import net.selsania.korona.pos.calculations.core.receipt.discount
import net.selsania.korona.pos.calculations.core.receipt.gross
import net.selsania.korona.pos.calculations.core.receipt.net
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.FromCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.tax.TaxPayment
import net.selsania.korona.pos.next.core.utils.extensions.posDivide
import net.selsania.korona.pos.next.core.utils.extensions.posMultiply
import java.math.BigDecimal

/**
 * Every field defaults to zero or an empty list, so TotalPrice() is a neutral starting value for
 * summing with plus.
 */
@Serializable
data class TotalPrice(
    @Serializable(with = BigDecimalSerializer::class)
    val base: BigDecimal = BigDecimal.ZERO,
    @Serializable(with = BigDecimalSerializer::class)
    val discount: BigDecimal = BigDecimal.ZERO,
    @Serializable(with = BigDecimalSerializer::class)
    val gross: BigDecimal = BigDecimal.ZERO,
    @Serializable(with = BigDecimalSerializer::class)
    val net: BigDecimal = BigDecimal.ZERO,
    val taxPayments: List<TaxPayment> = emptyList()
) : ToApiv3Convertable<cloud.apiv3.model.TotalPrice> {

    companion object : Apiv3Converter<TotalPrice, cloud.apiv3.model.TotalPrice>,
        FromCalculationsConvertable<TotalPrice, PriceSum> {

        /**
         * Missing base, discount, gross and net become zero, and missing tax
         * payments become an empty list.
         */
        override fun fromApiv3(
            input: cloud.apiv3.model.TotalPrice,
            posNext: PosNext,
            useFallback: Boolean
        ): TotalPrice =
            TotalPrice(
                base = input.base ?: BigDecimal.ZERO,
                discount = input.discount ?: BigDecimal.ZERO,
                gross = input.gross ?: BigDecimal.ZERO,
                net = input.net ?: BigDecimal.ZERO,
                taxPayments = input.taxPayments?.map { taxPayment ->
                    TaxPayment.fromApiv3(
                        taxPayment,
                        posNext
                    )
                } ?: emptyList()
            )

        /**
         * Amounts pass through unchanged, and each tax payment is converted by its own toApiv3 in
         * list order.
         */
        override fun toApiv3(input: TotalPrice): cloud.apiv3.model.TotalPrice =
            cloud.apiv3.model.TotalPrice(
                input.base,
                input.discount,
                input.gross,
                input.net,
                input.taxPayments.map { it.toApiv3() }
            )

        /**
         * The four amounts come from the imported receipt extension properties on PriceSum. Tax
         * payments are taken from input.taxed() and converted one by one with the same posNext.
         */
        override fun fromCalculations(
            input: PriceSum,
            posNext: PosNext
        ): TotalPrice =
            TotalPrice(
                base = input.base,
                discount = input.discount,
                gross = input.gross,
                net = input.net,
                taxPayments = input.taxed().taxPayments()
                    .map { taxPayment -> TaxPayment.fromCalculations(taxPayment, posNext) }
            )
    }

    override fun toApiv3(): cloud.apiv3.model.TotalPrice = toApiv3(this)

    /**
     * Amounts add field by field, but tax payments are concatenated, not merged by sales tax:
     * adding two totals that each hold one payment for the same tax gives a list of two.
     */
    operator fun plus(totalPrice: TotalPrice): TotalPrice =
        TotalPrice(
            base = this.base + totalPrice.base,
            discount = this.discount + totalPrice.discount,
            gross = this.gross + totalPrice.gross,
            net = this.net + totalPrice.net,
            taxPayments = this.taxPayments + totalPrice.taxPayments
        )

    /**
     * Tax payments are not subtracted by amount. Every payment in this list that equals any
     * payment of the argument is dropped, repeats included, and the rest stay in order.
     */
    operator fun minus(totalPrice: TotalPrice): TotalPrice =
        TotalPrice(
            base = this.base - totalPrice.base,
            discount = this.discount - totalPrice.discount,
            gross = this.gross - totalPrice.gross,
            net = this.net - totalPrice.net,
            taxPayments = this.taxPayments - totalPrice.taxPayments.toSet()
        )

    /**
     * The same factor scales each amount and each tax payment amount through posMultiply, and the
     * tax payment list keeps its length and order.
     */
    operator fun times(amount: BigDecimal): TotalPrice =
        TotalPrice(
            base = base.posMultiply(amount),
            discount = discount.posMultiply(amount),
            gross = gross.posMultiply(amount),
            net = net.posMultiply(amount),
            taxPayments = taxPayments.map { taxPayment ->
                taxPayment.copy(amount = taxPayment.amount.posMultiply(amount))
            }
        )

    /**
     * Same shape as times but with posDivide, so the handling of a zero divisor or a
     * non-terminating quotient is whatever posDivide does.
     */
    operator fun div(amount: BigDecimal): TotalPrice =
        TotalPrice(
            base = base.posDivide(amount),
            discount = discount.posDivide(amount),
            gross = gross.posDivide(amount),
            net = net.posDivide(amount),
            taxPayments = taxPayments.map { taxPayment ->
                taxPayment.copy(amount = taxPayment.amount.posDivide(amount))
            }
        )

    /**
     * Only the sign of each amount flips, including every tax payment amount, while the list order
     * stays the same.
     */
    operator fun unaryMinus(): TotalPrice =
        TotalPrice(
            base = base.negate(),
            discount = discount.negate(),
            gross = gross.negate(),
            net = net.negate(),
            taxPayments = taxPayments.map { taxPayment -> taxPayment.copy(amount = taxPayment.amount.negate()) }
        )

    // Amounts are compared by value regardless of scale; tax payments regardless of order.
    override fun equals(other: Any?): Boolean {
        // Anything that is not a TotalPrice, including null, is unequal.
        if (other is TotalPrice) {
            // compareTo is used rather than equals, so 1.5 and 1.50 match here.
            if (base.compareTo(other.base) != 0) return false
            if (discount.compareTo(other.discount) != 0) return false
            if (gross.compareTo(other.gross) != 0) return false
            if (net.compareTo(other.net) != 0) return false

            // Differing tax payment counts fall through to false without sorting.
            if (taxPayments.size == other.taxPayments.size) {
                // Sorting both lists by sales tax id lines up payments of the same tax. sortedBy
                // is stable, so payments sharing an id keep their relative order.
                return taxPayments.sortedBy { it.salesTax.id } == other.taxPayments.sortedBy { it.salesTax.id }
            }
        }

        return false
    }

    // Consistent with equals: amounts hash by value regardless of scale, tax payments regardless of order.
    override fun hashCode(): Int {
        var result = amountHash(base)
        result = 31 * result + amountHash(discount)
        result = 31 * result + amountHash(gross)
        result = 31 * result + amountHash(net)
        // Summing the tax payment hashes makes the result independent of list order, matching the
        // sort in equals. Int overflow simply wraps.
        result = 31 * result + taxPayments.fold(0) { acc, taxPayment -> acc + taxPayment.hashCode() }
        return result
    }

    /**
     * Zero is mapped to 0 explicitly so that 0, 0.0 and 0.00 all hash alike. Other values are
     * stripped first, so 2.50 and 2.5 both become 2.5 with scale 1 and hash the same.
     */
    private fun amountHash(value: BigDecimal): Int =
        if (value.signum() == 0) 0 else value.stripTrailingZeros().hashCode()
}
