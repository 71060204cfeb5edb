/*
 * Checks Decimal arithmetic and rounding, either to a step or to a number of decimal places. It
 * also checks cent-exact splitting by weight and the discount and tax expressions applied to a
 * price.
 */
package net.selsania.korona.pos.utils.money

import java.math.RoundingMode
import kotlin.test.Test
import kotlin.test.assertEquals
import net.selsania.korona.pos.utils.money.discount.DiscountExpression
import net.selsania.korona.pos.utils.money.tax.TaxExpression

class MoneyTest {
    private fun d(value: String) = Decimal(value)

    @Test
    fun `arithmetic operators and conversions`() {
        assertEquals(d("7"), 3.toDecimal() + 4L.toDecimal())
        // 10.00 divided by 4 gives 2.50, keeping two decimals.
        assertEquals(d("2.50"), d("10.00") / 4.toDecimal())
        assertEquals(d("-1"), -(1.toDecimal()))
    }

    @Test
    fun `cash rounding to the minimal denomination`() {
        val rounding = MoneyRounding(d("0.05"))
        // With a step of 0.05, 1.03 goes to the nearest multiple, 1.05, and 1.02 goes to 1.00.
        assertEquals(d("1.05"), rounding.apply(d("1.03")))
        assertEquals(d("1.00"), rounding.apply(d("1.02")))
        // Half-up rounding at two places takes 1.225 to 1.23.
        assertEquals(d("1.23"), MoneyRounding(RoundingMode.HALF_UP, 2).apply(d("1.225")))
    }

    @Test
    fun `weighted division places every cent`() {
        val division = listOf("a" to d("1"), "b" to d("1"), "c" to d("1"))
            .map { WeightedDivision.Portion(it.first, it.second) }
            .let { WeightedDivision(it) }
            .divided(d("10.00"), MoneyRounding(2))
        val values = division.portions().map { it.value() }
        assertEquals(d("10.00"), values.reduce { a, b -> a + b })
        // Equal weights split 10.00 into 3.33 each with one cent left over. The last portion takes
        // that cent, so the sum stays 10.00.
        assertEquals(listOf(d("3.33"), d("3.33"), d("3.34")), values)
        // With no portion allowed to take it, the rounding error stays pending once.
        val pending = WeightedDivision(division.portions().map { WeightedDivision.Portion(it.item(), d("1")) })
            .divided(d("10.00"), MoneyRounding(2)) { false }
        // 0.01 is the cent left when 10.00 is split into three parts of 3.33.
        assertEquals(d("0.01"), MoneyRounding(2).apply(pending.roundingError()))
    }

    @Test
    fun `discount steps build on each other while a group shares its base`() {
        val tenPercent = DiscountExpression.Percent(d("10"), "p")
        val group = tenPercent.add(DiscountExpression.Absolute(d("1.00"), "a"))
        val grouped = group.evaluate(DiscountedPrice(d("20.00")), MoneyRounding(2))
        // Both steps of the group use 20.00 as their base: 10 percent gives 2.00, plus 1.00 makes
        // 3.00 off, so 17.00.
        assertEquals(d("17.00"), grouped.value())
        val combined = DiscountExpression.Combined(listOf(tenPercent, tenPercent))
            .evaluate(DiscountedPrice(d("20.00")), MoneyRounding(2))
        // Combined steps chain: 20.00 less 10 percent is 18.00, and 18.00 less 10 percent is
        // 16.20.
        assertEquals(d("16.20"), combined.value())
        // A discount never exceeds the price.
        val capped = DiscountExpression.Absolute(d("50.00"), "a").evaluate(DiscountedPrice(d("20.00")), MoneyRounding(2))
        assertEquals(0, capped.value().signum())
    }

    @Test
    fun `value added tax is taken out and sales tax is added`() {
        val vat = TaxExpression.vat(d("19"), "vat").evaluate(TaxedPrice(d("119.00")), MoneyRounding(2))
        assertEquals(d("19.00"), vat.adjustment().taxAmount())
        // 119.00 with 19 percent included holds 19.00 of tax on a net of 100.00.
        assertEquals(d("100.00"), vat.net())
        val sales = TaxExpression.tax(d("7"), "st").evaluate(TaxedPrice(d("100.00")), MoneyRounding(2))
        // Sales tax at 7 percent is added on top, so 100.00 becomes 107.00.
        assertEquals(d("107.00"), sales.gross())
    }
}
