/*
 * Checks whole-receipt results from toResult for receipts built on the fixture POS, sector and
 * products. The cases cover gross, tax and net totals, a receipt discount next to a sold voucher,
 * special prices bound by date and quantity, a payment method limit, auto sub-products with info
 * texts, and discount expression validation. Master data is passed only where a case needs it; the
 * other cases call toResult(time) alone.
 */
package net.selsania.korona.pos.calculations.core

import java.math.BigDecimal
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.selsania.korona.pos.calculations.core.Fixtures.bundle
import net.selsania.korona.pos.calculations.core.Fixtures.currency
import net.selsania.korona.pos.calculations.core.Fixtures.pos
import net.selsania.korona.pos.calculations.core.Fixtures.product
import net.selsania.korona.pos.calculations.core.Fixtures.sector
import net.selsania.korona.pos.calculations.core.Fixtures.time
import net.selsania.korona.pos.calculations.core.masterdata.AssortmentReference
import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.InfoTextReference
import net.selsania.korona.pos.calculations.core.masterdata.PaymentMethodReference
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.masterdata.SpecialPriceConfigurationReference
import net.selsania.korona.pos.calculations.core.masterdata.VoucherDefinitionReference
import net.selsania.korona.pos.calculations.core.receipt.AmountValidationFailure
import net.selsania.korona.pos.calculations.core.receipt._internal.Validation
import net.selsania.korona.pos.calculations.core.receipt.MasterData
import net.selsania.korona.pos.calculations.core.receipt.createInfoTextDefined
import net.selsania.korona.pos.calculations.core.receipt.createMasterData
import net.selsania.korona.pos.calculations.core.receipt.createPayment
import net.selsania.korona.pos.calculations.core.receipt.createPaymentMethod
import net.selsania.korona.pos.calculations.core.receipt.createReceipt
import net.selsania.korona.pos.calculations.core.receipt.createSale
import net.selsania.korona.pos.calculations.core.receipt.createSaleBundle
import net.selsania.korona.pos.calculations.core.receipt.createVoucherDefinition
import net.selsania.korona.pos.calculations.core.receipt.createVoucherTransaction
import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountOperationType
import net.selsania.korona.pos.calculations.core.receipt.discount.createDiscountOriginManual
import net.selsania.korona.pos.calculations.core.receipt.discount
import net.selsania.korona.pos.calculations.core.receipt.gross
import net.selsania.korona.pos.calculations.core.receipt.net
import net.selsania.korona.pos.calculations.core.receipt.product.createProduct
import net.selsania.korona.pos.calculations.core.receipt.product.createProductPrice
import net.selsania.korona.pos.calculations.core.receipt.product.createProductSubProduct
import net.selsania.korona.pos.calculations.core.receipt.product.createProductWithAutoSubproducts
import net.selsania.korona.pos.calculations.core.receipt.specialprice.createSpecialPrice
import net.selsania.korona.pos.calculations.core.receipt.specialprice.createSpecialPriceConfiguration
import net.selsania.korona.pos.calculations.core.receipt.tax
import net.selsania.korona.pos.calculations.core.receipt.toResult
import net.selsania.korona.pos.utils.money.Decimal
import net.selsania.korona.pos.utils.money.discount.DiscountExpression

class ReceiptCalculationTest {

    /**
     * The comparison uses compareTo, so 16.9 and 16.90 count as equal, and a failure prints both
     * values.
     */
    private fun BigDecimal.eq(expected: String) = assertEquals(0, compareTo(BigDecimal(expected)), "$this != $expected")

    @Test
    fun `receipt totals sum the bundles with their included tax`() {
        val receipt = createReceipt(
            identifier = "r1",
            pos = pos,
            saleBundles = listOf(
                bundle("b1", product(1, "2.50"), quantity = "2"),
                bundle("b2", product(2, "11.90")),
            ),
        )

        val result = receipt.toResult(time)

        assertTrue(result.isValid)
        // The result keeps the bundles in the order the receipt lists them.
        assertEquals(listOf<Any>("b1", "b2"), result.saleBundles().map { it.identifier() })
        val total = result.total().items().price()
        // Gross is 2 × 2.50 + 11.90 = 16.90. With 19 % included, 5.00 splits into 4.20 net and
        // 0.80 tax, and 11.90 into 10.00 net and 1.90 tax. These sum to 14.20 net and 2.70 tax.
        total.gross.eq("16.90")
        total.tax.eq("2.70")
        total.net.eq("14.20")
        total.discount.eq("0")
    }

    @Test
    fun `receipt discount is taken of the discountable items only, not of a voucher sold on the receipt`() {
        val voucher = createVoucherTransaction(
            "v", createVoucherDefinition(VoucherDefinitionReference(UUID(4, 8), "1", "Value voucher")), BigDecimal("10.00"), transactionTime = time,
        )
        val receipt = createReceipt(
            "r", pos,
            saleBundles = listOf(bundle("b", product(1, "11.76"))),
            voucherTransactions = listOf(voucher),
            manualDiscounts = listOf(createDiscountOriginManual("d", BigDecimal("10"), DiscountOperationType.PERCENT, level = 1, receipt = true)),
        )

        val total = receipt.toResult(time).total()
        // Ten percent of 11.76 is 1.176, taken as 1.18, so the sales total is 10.58. The voucher
        // of 10.00 stays undiscounted and lifts the items total to 20.58.
        total.sales().price().gross.eq("10.58")
        total.items().price().gross.eq("20.58")
    }

    @Test
    fun `special price applies from its quantity while its configuration is valid`() {
        val summer = SpecialPriceConfigurationReference(UUID(4, 1), "1", "Summer")
        val icecream = createProduct(
            reference = ProductReference(UUID(4, 2), "20", "Ice cream"),
            commodityGroup = CommodityGroupReference(UUID(4, 3), "1", "Goods"),
            assortment = AssortmentReference(UUID(4, 4), "1", "All"),
            sector = sector,
            prices = listOf(createProductPrice(value = BigDecimal("2.00"))),
            specialPrices = listOf(createSpecialPrice(summer, BigDecimal("3"), BigDecimal("1.50"))),
        )
        // The summer configuration is valid from time's date to the same date. The special price
        // is in force only when the master data contains this configuration.
        val masterData = createMasterData(
            specialPriceConfigurations = listOf(
                createSpecialPriceConfiguration(summer, createLimit(time.toLocalDate(), time.toLocalDate())),
            ),
        )
        // This returns the gross items total of one ice cream bundle for a given quantity and
        // master data.
        fun gross(quantity: String, data: MasterData) =
            createReceipt("r", pos, saleBundles = listOf(bundle("b", icecream, quantity))).toResult(time, masterData = data).total().items().price().gross

        // 2 is below quantityFrom 3, so 2 × 2.00 = 4.00. 4 reaches it, so 4 × 1.50 = 6.00. Without
        // the configuration in the master data, the same 4 cost 4 × 2.00 = 8.00.
        gross("2", masterData).eq("4.00")
        gross("4", masterData).eq("6.00")
        gross("4", createMasterData()).eq("8.00")
    }

    @Test
    fun `payment above the payment method limit invalidates the receipt`() {
        // The card method allows at most 10 in total.
        val card = createPaymentMethod(PaymentMethodReference(UUID(4, 5), "1", "Card"), currency, createClampableLimit(max = BigDecimal("10")))
        fun resultPaying(amount: String) = createReceipt(
            "r", pos,
            saleBundles = listOf(bundle("b", product(1, "25.00"))),
            payments = listOf(createPayment("p", BigDecimal(amount), card, time)),
        ).toResult(time)

        // Paying 10 on a receipt of 25.00 still gives a valid result, so an open amount alone does
        // not make it invalid. Paying 25 goes over the limit and adds an OfPaymentMethodSumLimit
        // failure.
        assertTrue(resultPaying("10").isValid)
        val invalid = resultPaying("25")
        assertFalse(invalid.isValid)
        assertTrue(invalid.validationFailures().any { it is AmountValidationFailure.OfPaymentMethodSumLimit })
    }

    @Test
    fun `auto sub-products are sold at their entry price with their product and product info texts reach the receipt`() {
        val note = createInfoTextDefined(InfoTextReference(UUID(4, 6), "1", "Deposit"), "Bottle deposit included")
        val bottle = product(7, "9.99")
        val water = createProduct(
            reference = ProductReference(UUID(4, 7), "30", "Water"),
            commodityGroup = CommodityGroupReference(UUID(4, 3), "1", "Goods"),
            assortment = AssortmentReference(UUID(4, 4), "1", "All"),
            sector = sector,
            prices = listOf(createProductPrice(value = BigDecimal("1.00"))),
            subProducts = listOf(createProductSubProduct(bottle, prices = listOf(createProductPrice(value = BigDecimal("0.25"))))),
            receiptInfoTexts = listOf(note),
        )
        // createProductWithAutoSubproducts adds the bottle as a second sale in the same bundle.
        val bundle = createSaleBundle("b", BigDecimal("2"), createSale("b", createProductWithAutoSubproducts(water), bookingTime = time))

        val result = createReceipt("r", pos, saleBundles = listOf(bundle)).toResult(time)

        // The sales keep the order main product first, then sub-product.
        assertEquals(listOf(water.reference(), bottle.reference()), result.saleBundles().single().sales().map { it.product().reference() })
        // The bottle goes at its sub-product entry price of 0.25, not its own 9.99, so the total
        // is 2 × 1.00 + 2 × 0.25 = 2.50.
        result.total().items().price().gross.eq("2.50")
        // The product's receipt info text reaches the result as the only info text.
        assertEquals(listOf<Any>(note), result.infoTexts())
    }

    @Test
    fun `a discount expression with percent operations is validated by its absolute amounts`() {
        // The predicate accepts zero and positive values.
        val validation = Validation.of { it.signum() >= 0 }
        val percent = DiscountExpression.Percent(Decimal.TEN, "manual")

        assertTrue(validation.validate(percent))
        // A 10 % part passes on its own. Grouped with an absolute -1, the expression fails because
        // that amount is negative.
        assertFalse(validation.validate(DiscountExpression.Group(listOf(percent, DiscountExpression.Absolute(Decimal.valueOf(-1), "manual")))))
    }
}
