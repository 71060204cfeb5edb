/*
 * Runs receipts through toResult with promotions supplied only as master data, then checks the
 * totals and the promotions result. calculate builds each receipt on Fixtures.pos under identifier
 * r, with optional coupons and a promotion card. discount wraps an operation, a value and an
 * appliance into a COMMON discount benefit. Apples cost 2.00 and bread 3.00, and every expected
 * total below is worked out from these two prices.
 */
package net.selsania.korona.pos.calculations.core

import java.math.BigDecimal
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import net.selsania.korona.pos.calculations.core.Fixtures.bundle
import net.selsania.korona.pos.calculations.core.Fixtures.pos
import net.selsania.korona.pos.calculations.core.Fixtures.product
import net.selsania.korona.pos.calculations.core.Fixtures.time
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult
import net.selsania.korona.pos.calculations.core.receipt.SaleBundle
import net.selsania.korona.pos.calculations.core.receipt.createMasterData
import net.selsania.korona.pos.calculations.core.receipt.createReceipt
import net.selsania.korona.pos.calculations.core.receipt.discount
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType
import net.selsania.korona.pos.calculations.core.receipt.gross
import net.selsania.korona.pos.calculations.core.receipt.promotion.Coupon
import net.selsania.korona.pos.calculations.core.receipt.promotion.DiscountBenefit
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionCard
import net.selsania.korona.pos.calculations.core.receipt.promotion.createBonusPointsBenefitFixed
import net.selsania.korona.pos.calculations.core.receipt.promotion.createCashierBonusPointsPromotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.createCouponDiscountPromotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.createDiscountBenefit
import net.selsania.korona.pos.calculations.core.receipt.promotion.createDiscountBenefitCommon
import net.selsania.korona.pos.calculations.core.receipt.promotion.createDiscountBenefitCommonApplianceToItemsOfProduct
import net.selsania.korona.pos.calculations.core.receipt.promotion.createExternalCoupon
import net.selsania.korona.pos.calculations.core.receipt.promotion.createImmediateDiscountPromotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionTrigger
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionTriggerAmountCondition
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionTriggerProductQuantityOf
import net.selsania.korona.pos.calculations.core.receipt.promotion.createPromotionTriggerReceiptRevenue
import net.selsania.korona.pos.calculations.core.receipt.promotion.createStampsPromotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.createStampsPromotionStampsBenefit
import net.selsania.korona.pos.calculations.core.receipt.toResult

/** Promotions from the master data applied by the receipt calculation, as the core runs it. */
class PromotionsTest {
    private val apple = product(1, "2.00")
    private val bread = product(2, "3.00")

    /**
     * n fills the low bits of the id, the numeric field and the number string, so distinct n give
     * distinct references.
     */
    private fun ref(n: Long, name: String) = PromotionReference(UUID(5, n), n, "$n", name)

    private fun calculate(
        promotions: List<Promotion>,
        vararg bundles: SaleBundle,
        coupons: List<Coupon> = emptyList(),
        card: PromotionCard? = null,
    ): ReceiptResult = createReceipt("r", pos, saleBundles = bundles.toList(), coupons = coupons, promotionCard = card)
        .toResult(time, masterData = createMasterData(promotions = promotions))

    /**
     * compareTo ignores scale, so 12.0 matches "12.00". The failure message shows both values.
     */
    private fun BigDecimal.eq(expected: String) = assertEquals(0, compareTo(BigDecimal(expected)), "$this != $expected")

    private fun discount(operation: DiscountOperationType, value: String, appliance: DiscountBenefit.Common.Appliance) =
        createDiscountBenefit(DiscountBenefit.Type.COMMON, common = createDiscountBenefitCommon(operation, BigDecimal(value), appliance))

    @Test
    fun `percent discount on a product reduces only that product and is recorded`() {
        val promotion = createImmediateDiscountPromotion(
            reference = ref(1, "Apples -10%"),
            benefit = discount(DiscountOperationType.PERCENT, "10", createDiscountBenefitCommonApplianceToItemsOfProduct(apple.reference())),
        )

        // Five apples cost 10.00 and one bread 3.00. Ten percent of the apples is 1.00, so the
        // gross total is 12.00 and the bread keeps a zero discount.
        val result = calculate(listOf(promotion), bundle("a", apple, "5"), bundle("b", bread))

        result.total().items().price().gross.eq("12.00")
        result.saleBundles()[0].total().price().discount.eq("1.00")
        result.saleBundles()[1].total().price().discount.eq("0")
        // single() also asserts that exactly one promotion was applied.
        val applied = result.promotionsResult().appliedPromotions().single()
        assertEquals(promotion, applied.promotion())
        applied.discountAmount().bigDecimalValue().eq("1.00")
    }

    @Test
    fun `three for two gives the cheapest unit free once per three units`() {
        val promotion = createImmediateDiscountPromotion(
            reference = ref(2, "3 for 2"),
            trigger = createPromotionTrigger(
                productQuantity = createPromotionTriggerProductQuantityOf(
                    apple.reference(),
                    createPromotionTriggerAmountCondition(Promotion.Trigger.AmountCondition.Type.FOR_EVERY, BigDecimal("3")),
                ),
            ),
            benefit = discount(
                DiscountOperationType.PERCENT, "100",
                createDiscountBenefitCommonApplianceToItemsOfProduct(apple.reference(), DiscountBenefit.Common.Appliance.ToItems.Selection.CHEAPEST),
            ),
        )

        // With FOR_EVERY 3 and CHEAPEST at 100 %, 2 apples form no group and cost 4.00. 3 apples
        // cost 6.00 minus one free 2.00, which is 4.00. 7 apples hold two full groups, so they
        // cost 14.00 minus 4.00, which is 10.00.
        calculate(listOf(promotion), bundle("a", apple, "2")).total().items().price().gross.eq("4.00")
        calculate(listOf(promotion), bundle("a", apple, "3")).total().items().price().gross.eq("4.00")
        calculate(listOf(promotion), bundle("a", apple, "7")).total().items().price().gross.eq("10.00")
    }

    @Test
    fun `receipt revenue trigger counts its iterations per revenue, not per quantity`() {
        val promotion = createImmediateDiscountPromotion(
            reference = ref(7, "1 off per 10 spent"),
            trigger = createPromotionTrigger(
                receiptRevenue = createPromotionTriggerReceiptRevenue(
                    createPromotionTriggerAmountCondition(Promotion.Trigger.AmountCondition.Type.FOR_EVERY, BigDecimal("10")),
                ),
            ),
            benefit = discount(DiscountOperationType.SUBTRACTION, "1", DiscountBenefit.Common.Appliance.TO_RECEIPT),
        )

        // Revenue is 5 × 2.00 + 4 × 3.00 = 22.00, which holds two full 10s. The receipt therefore
        // loses 2 × 1.00 and ends at 20.00.
        calculate(listOf(promotion), bundle("a", apple, "5"), bundle("b", bread, "4")).total().items().price().gross.eq("20.00")
    }

    @Test
    fun `receipt discount triggered by an external coupon is spread and redeems the coupon`() {
        val promotion = createImmediateDiscountPromotion(
            reference = ref(3, "Voucher 5"),
            trigger = createPromotionTrigger(externalCouponNumber = "SPRING"),
            benefit = discount(DiscountOperationType.SUBTRACTION, "5", DiscountBenefit.Common.Appliance.TO_RECEIPT),
        )

        // Without the SPRING coupon the trigger does not fire, so the total stays at 5 × 2.00 +
        // 3.00 = 13.00.
        val without = calculate(listOf(promotion), bundle("a", apple, "5"), bundle("b", bread))
        without.total().items().price().gross.eq("13.00")

        val with = calculate(listOf(promotion), bundle("a", apple, "5"), bundle("b", bread), coupons = listOf(createExternalCoupon("SPRING")))
        // With the coupon, 5.00 comes off the receipt of 13.00, giving 8.00.
        with.total().items().price().gross.eq("8.00")
        // The coupon gets exactly one position. It is marked redeemed and linked only to this
        // promotion's reference.
        val position = with.promotionsResult().couponPositions().single()
        assertTrue(position.redeemed())
        assertEquals(setOf(promotion.reference()), position.triggeredByPromotions().toSet())
    }

    @Test
    fun `bonus points, coupons to issue and stamps are collected in the promotions result`() {
        val points = createCashierBonusPointsPromotion(ref(4, "Points"), benefit = createBonusPointsBenefitFixed(5))
        val coupon = createCouponDiscountPromotion(
            ref(5, "Next visit"),
            benefit = discount(DiscountOperationType.PERCENT, "10", DiscountBenefit.Common.Appliance.TO_RECEIPT),
        )
        val stamps = createStampsPromotion(ref(6, "Coffee card"), benefit = createStampsPromotionStampsBenefit(stamps = 2))
        val promotions = listOf(points, coupon, stamps)

        // With a card, all three promotions show in the result: 5 cashier bonus points, the coupon
        // promotion as the only pending coupon, and 2 stamps to add.
        val withCard = calculate(promotions, bundle("a", apple), card = PromotionCard("C-1", 4, 0L)).promotionsResult()
        assertEquals(5, withCard.cashierBonusPoints())
        assertEquals(listOf(coupon), withCard.pendingKoronaCoupons().map { it.promotion() })
        assertEquals(2, withCard.promotionCardModification().stampsToAdd())

        // Without a card, stampsToAdd comes out as 0. The other two results are not checked in
        // this case.
        val withoutCard = calculate(promotions, bundle("a", apple)).promotionsResult()
        assertEquals(0, withoutCard.promotionCardModification().stampsToAdd())
    }
}
