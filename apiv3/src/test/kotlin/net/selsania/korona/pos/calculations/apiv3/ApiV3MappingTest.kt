/*
 * Checks that back-office models from the cloud.apiv3 client, once mapped with the toCalculations
 * and create helpers, drive the core calculation engine to the expected results. The first test
 * totals receipts of two and three units of a product with included VAT and a quantity promotion.
 * The second resolves a refund code and a product number through mapped number ranges and a lookup
 * context. Both use ref for predictable ids and eq for comparisons that ignore scale.
 */
package net.selsania.korona.pos.calculations.apiv3

import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.NumberRange as ApiNumberRange
import cloud.apiv3.model.ProductPrice as ApiProductPrice
import cloud.apiv3.model.Promotion as ApiPromotion
import cloud.apiv3.model.PromotionBenefit
import cloud.apiv3.model.PromotionBenefitCommonDiscount
import cloud.apiv3.model.PromotionTrigger
import cloud.apiv3.model.PromotionTriggerProductAmountCondition
import cloud.apiv3.model.SalesTax as ApiSalesTax
import cloud.apiv3.model.SalesTaxRate
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCustomerGroupReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toEconomicZoneReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toOrganizationalUnitReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toPosReference
import net.selsania.korona.pos.calculations.apiv3.number.createNumberActionContext
import net.selsania.korona.pos.calculations.apiv3.number.toCalculations
import net.selsania.korona.pos.calculations.apiv3.receipt.createSector
import net.selsania.korona.pos.calculations.apiv3.receipt.product.createProduct
import net.selsania.korona.pos.calculations.apiv3.receipt.product.toCalculations
import net.selsania.korona.pos.calculations.apiv3.receipt.promotion.toCalculations
import net.selsania.korona.pos.calculations.apiv3.receipt.tax.toCalculations
import net.selsania.korona.pos.calculations.apiv3.receipt.toCalculations
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.number.NumberAction
import net.selsania.korona.pos.calculations.core.number.RefundCode
import net.selsania.korona.pos.calculations.core.number.createNumberRangesConfiguration
import net.selsania.korona.pos.calculations.core.receipt.Pos
import net.selsania.korona.pos.calculations.core.receipt.createCustomerGroup
import net.selsania.korona.pos.calculations.core.receipt.createMasterData
import net.selsania.korona.pos.calculations.core.receipt.createOrganizationalUnit
import net.selsania.korona.pos.calculations.core.receipt.createPos
import net.selsania.korona.pos.calculations.core.receipt.createPriceGroupConfiguration
import net.selsania.korona.pos.calculations.core.receipt.createReceipt
import net.selsania.korona.pos.calculations.core.receipt.createSale
import net.selsania.korona.pos.calculations.core.receipt.createSaleBundle
import net.selsania.korona.pos.calculations.core.receipt.gross
import net.selsania.korona.pos.calculations.core.receipt.tax
import net.selsania.korona.pos.calculations.core.receipt.tax.createSalesTaxListItem
import net.selsania.korona.pos.calculations.core.receipt.toResult
import net.selsania.korona.pos.next.EnumWrapper

/** Back-office models mapped to the calculation engine and calculated as the core does it. */
class ApiV3MappingTest {
    /**
     * One fixed instant serves as both the sale's booking time and the calculation time, so the
     * outcome does not depend on the clock.
     */
    private val time = OffsetDateTime.of(2026, 3, 2, 10, 0, 0, 0, ZoneOffset.UTC)
    /**
     * Each reference gets id UUID(7, n) and the text of n as its number, so assertions can name
     * ids directly, as with UUID(7, 20) for the refund voucher.
     */
    private fun ref(n: Long, name: String) = ModelReference(UUID(7, n), name, "$n")
    private val zone = ref(1, "Domestic")
    private val cola = ref(2, "Cola")

    /**
     * Compares by value with compareTo, so 5.4 and 5.40 count as equal; on failure the message
     * shows both values.
     */
    private fun BigDecimal.eq(expected: String) = assertEquals(0, compareTo(BigDecimal(expected)), "$this != $expected")

    @Test
    fun `mapped master data and promotion calculate a receipt`() = runBlocking {
        val currency = cloud.apiv3.model.Currency(id = UUID(7, 3), name = "Euro", number = "EUR", decimalPlaces = 2)
        val priceGroup = cloud.apiv3.model.PriceGroup(id = UUID(7, 4), name = "Standard", number = "1").toCalculations(currency)
        // Included tax means the 19 percent is contained in the gross price, so the tax share of a
        // total is gross times 19/119.
        val vat = ApiSalesTax(id = UUID(7, 5), name = "VAT", number = "1", included = true, economicZone = zone,
            rates = listOf(SalesTaxRate(rate = BigDecimal("19"))))
        val product = createProduct(
            reference = cola,
            commodityGroup = ref(6, "Drinks"),
            assortment = ref(7, "All"),
            sector = createSector(ref(8, "Standard"), listOf(createSalesTaxListItem(salesTax = vat.toCalculations()))),
            discountable = true,
            independentSubArticleDiscounts = null,
            prices = listOf(ApiProductPrice(value = BigDecimal("2.00")).toCalculations()),
        )
        // The trigger needs at least three units of cola, and the benefit takes ten percent off
        // each targeted cola unit.
        val promotion = ApiPromotion(
            id = UUID(7, 9), name = "Cola -10%", number = "9",
            type = EnumWrapper.forValue(ApiPromotion.TypeEnum.IMMEDIATE_DISCOUNT),
            triggers = listOf(PromotionTrigger(productAmount = PromotionTriggerProductAmountCondition(
                product = cola, value = BigDecimal("3"),
                equalityCondition = EnumWrapper.forValue(PromotionTriggerProductAmountCondition.EqualityConditionEnum.GREATER_OR_EQUAL),
            ))),
            benefit = PromotionBenefit(
                type = EnumWrapper.forValue(PromotionBenefit.TypeEnum.COMMON),
                common = PromotionBenefitCommonDiscount(
                    type = EnumWrapper.forValue(PromotionBenefitCommonDiscount.TypeEnum.DISCOUNT),
                    unitType = EnumWrapper.forValue(PromotionBenefitCommonDiscount.UnitTypeEnum.PERCENTAGE),
                    value = BigDecimal("10"),
                    applianceType = EnumWrapper.forValue(PromotionBenefitCommonDiscount.ApplianceTypeEnum.EACH_TARGET),
                    applianceTarget = EnumWrapper.forValue(PromotionBenefitCommonDiscount.ApplianceTargetEnum.PRODUCT),
                    targetProduct = cola,
                ),
            ),
        ).toCalculations(null, { null })
        // The unit uses the same economic zone reference as the VAT and carries the mapped price
        // group.
        val unit = createOrganizationalUnit(ref(10, "Store").toOrganizationalUnitReference(), zone.toEconomicZoneReference(),
            createPriceGroupConfiguration(priceGroup))
        val pos = createPos(ref(11, "Till").toPosReference(), Pos.Type.KORONA_POS_NEXT, unit,
            createCustomerGroup(ref(12, "Walk-in").toCustomerGroupReference()))
        // Builds a one-bundle receipt of the given quantity of cola, calculates it with only the
        // promotion in the master data, and returns the summed price of all items.
        fun total(quantity: String) = createReceipt(
            "r", pos,
            saleBundles = listOf(createSaleBundle("b", BigDecimal(quantity), createSale("b", product, bookingTime = time))),
        ).toResult(time, masterData = createMasterData(promotions = listOf(promotion))).total().items().price()

        // Two units at 2.00 stay below the trigger, so the gross is 4.00.
        total("2").gross.eq("4.00")
        val discounted = total("3")
        // Three units make 6.00; ten percent off is 0.60, leaving 5.40.
        discounted.gross.eq("5.40")
        // Included 19 percent tax in 5.40 is 5.40 × 19 / 119 = 0.862, which the test expects as
        // 0.86.
        discounted.tax.eq("0.86")
    }

    @Test
    fun `number ranges from the back office resolve scanned numbers through the mapped lookups`() {
        val refundVoucher = ref(20, "Refund")
        // The first range carries only a voucher configuration and no function; the second adds a
        // sale for numbers matching P- followed by digits.
        val ranges = listOf(
            ApiNumberRange(voucherConfiguration = refundVoucher),
            ApiNumberRange(function = EnumWrapper.forValue(ApiNumberRange.FunctionEnum.ADD_SALE), regularExpression = "P-\\d+"),
        ).map { it.toCalculations() }
        val configuration = createNumberRangesConfiguration(ranges, emptySet())
        // The lookup knows only P-17 and returns null for any other number.
        val context = createNumberActionContext(productByNumberOrCode = { if (it == "P-17") cola else null })

        // orElseThrow fails the test when no range resolves the code, and the cast fails when a
        // different action comes back.
        val refund = configuration.resolveAction(RefundCode(7, 250).toString(), context).orElseThrow() as NumberAction.RedeemRefundCoupon
        assertEquals(UUID(7, 20), refund.voucherDefinition().id())
        refund.amount().bigDecimalValue().eq("2.50")

        // P-17 matches the second range's expression, and the lookup turns it into the cola
        // reference, which must equal a ProductReference with cola's id, number 2 and name.
        val sale = configuration.resolveAction("P-17", context).orElseThrow() as NumberAction.AddSale
        assertEquals(ProductReference(UUID(7, 2), "2", "Cola"), sale.product())
    }
}
