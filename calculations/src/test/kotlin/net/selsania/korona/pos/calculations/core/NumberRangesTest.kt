/*
 * Checks how scanned numbers turn into NumberAction values through resolveAction, using a context
 * that finds products by number and promotions by id. The shared configuration holds only a
 * voucher range and a coupon range. The GTIN and press-code cases therefore resolve without any
 * ADD_SALE range, while one test builds its own ADD_SALE range from a regular expression.
 * resolveAction returns an Optional; resolve unwraps it and throws when it is empty.
 */
package net.selsania.korona.pos.calculations.core

import java.math.BigDecimal
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.masterdata.VoucherDefinitionReference
import net.selsania.korona.pos.calculations.core.number.Gtin
import net.selsania.korona.pos.calculations.core.number.NumberAction
import net.selsania.korona.pos.calculations.core.number.NumberRange
import net.selsania.korona.pos.calculations.core.number.RefundCode
import net.selsania.korona.pos.calculations.core.number.createNumberActionContext
import net.selsania.korona.pos.calculations.core.number.createNumberRange
import net.selsania.korona.pos.calculations.core.number.createNumberRangesConfiguration
import net.selsania.korona.pos.calculations.core.number.generateDiscountCouponNumber

/** Scanned numbers resolved as the core's number parser does: ranges of the back office plus the built-in sale formats. */
class NumberRangesTest {
    private val cola = ProductReference(UUID(1, 1), "4006381333931", "Cola")
    private val magazine = ProductReference(UUID(1, 2), "419", "Press")
    private val refundVoucher = VoucherDefinitionReference(UUID(1, 3), "9", "Refund")
    private val promotion = PromotionReference(UUID(0x1234, 0x5678), 7L, "7", "Coffee coupon")

    /**
     * The map is keyed by number(), so only the exact numbers of cola and magazine are found. Any
     * other string looks up null.
     */
    private val products = listOf(cola, magazine).associateBy { it.number() }
    /**
     * promotionById answers only for promotion's own id. A coupon that carries any other id
     * therefore has no promotion to resolve to.
     */
    private val context = createNumberActionContext(
        productByNumberOrCode = { products[it] },
        promotionById = { if (it == promotion.id()) promotion else null },
    )
    private val configuration = createNumberRangesConfiguration(
        listOf(
            createNumberRange(NumberRange.Function.HANDLE_VOUCHER, voucherDefinition = refundVoucher),
            createNumberRange(NumberRange.Function.REDEEM_COUPON),
        ),
    )

    /**
     * orElseThrow turns an unresolved number into an exception, so every test that calls resolve
     * fails when nothing matches.
     */
    private fun resolve(number: String) = configuration.resolveAction(number, context).orElseThrow()

    @Test
    fun `gtin with add-on resolves to the product of the plain gtin`() {
        // The first 13 digits equal cola's number and two more digits follow. The action still
        // names cola but keeps the full scanned string as its recognition number.
        val action = resolve("400638133393112") as NumberAction.AddSale
        assertEquals(cola, action.product())
        assertEquals("400638133393112", action.recognitionNumber())
    }

    @Test
    fun `german press code sells the press product at the printed price`() {
        // The code is 41912345, then 0250, then a computed check digit. Its prefix 419 matches
        // magazine, and 0250 comes out as the price 2.50.
        val code = "41912345" + "0250"
        val action = resolve(code + Gtin.sumCheckDigitOf(code)) as NumberAction.AddSale
        assertEquals(magazine, action.product())
        assertEquals(0, action.price().orElseThrow().compareTo(net.selsania.korona.pos.utils.money.Decimal(BigDecimal("2.50"))))
    }

    @Test
    fun `price code with a factor check digit on a five-plus weighted position sells at its price`() {
        val ranges = createNumberRangesConfiguration(
            listOf(
                createNumberRange(
                    NumberRange.Function.ADD_SALE,
                    regularExpression = "2(?<id>\\d{3})(?<factorCheckDigit>\\d)(?<price>\\d{2})(?<priceFraction>\\d{2})(?<checkDigit>\\d)",
                ),
            ),
        )
        // Traced through the pattern, "2" + "419" + "2" + "0090" + check digit gives id = 419,
        // factorCheckDigit = 2, price = 00 and priceFraction = 90. The price is therefore 0.90.
        val code = "419" + "2" + "0090"
        val action = ranges.resolveAction("2" + code + Gtin.sumCheckDigitOf("2" + code), context).orElseThrow() as NumberAction.AddSale
        assertEquals(magazine, action.product())
        assertEquals(0, action.price().orElseThrow().compareTo(net.selsania.korona.pos.utils.money.Decimal(BigDecimal("0.90"))))
    }

    @Test
    fun `refund code redeems its amount on the configured voucher`() {
        // The 150 given to RefundCode comes back as an amount of 1.50, redeemed on refundVoucher,
        // the voucher of the HANDLE_VOUCHER range.
        val action = resolve(RefundCode(42, 150).toString()) as NumberAction.RedeemRefundCoupon
        assertEquals(refundVoucher, action.voucherDefinition())
        assertEquals(0, action.amount().bigDecimalValue().compareTo(BigDecimal("1.50")))
    }

    @Test
    fun `discount coupon number names its promotion and serial number`() {
        // The promotion id is read back out of the number and mapped through promotionById, and
        // 815 becomes the coupon serial number.
        val action = resolve(generateDiscountCouponNumber(promotion.id(), 815L)) as NumberAction.RedeemDiscountCouponNumber
        assertEquals(promotion, action.promotion())
        assertEquals(815L, action.number().couponSerialNumber())
    }

    @Test
    fun `unknown numbers and coupons of unknown promotions resolve to nothing`() {
        // Neither the product map nor promotionById knows these values, so resolveAction returns
        // an empty Optional rather than throwing.
        assertTrue(configuration.resolveAction("9999999999994", context).isEmpty)
        assertTrue(configuration.resolveAction(generateDiscountCouponNumber(UUID(9, 9), 1L), context).isEmpty)
    }
}
