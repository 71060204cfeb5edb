/*
 * Tests that expanding a sale whose product carries automatic sub-products yields the parent sale
 * followed by one sale per sub-product, in the order they are declared. Each of these sales keeps
 * the parent's booking time and gets a quantity scaled from the parent's.
 */
package net.selsania.korona.pos.calculations.core.receipt._internal

import java.math.BigDecimal
import java.util.UUID
import kotlin.streams.toList
import kotlin.test.Test
import kotlin.test.assertEquals
import net.selsania.korona.pos.calculations.core.Fixtures.product
import net.selsania.korona.pos.calculations.core.Fixtures.sector
import net.selsania.korona.pos.calculations.core.Fixtures.time
import net.selsania.korona.pos.calculations.core.masterdata.AssortmentReference
import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.receipt.createSale
import net.selsania.korona.pos.calculations.core.receipt.product.createProduct
import net.selsania.korona.pos.calculations.core.receipt.product.createProductPrice
import net.selsania.korona.pos.calculations.core.receipt.product.createProductSubProduct
import net.selsania.korona.pos.calculations.core.receipt.product.createProductWithAutoSubproducts

class SaleBundleMutationTest {

    @Test
    fun `a sale with auto sub-products is followed by a sale of each sub-product`() {
        val bottle = product(7, "0.25")
        val crate = product(8, "3.00")
        // The bottle is listed with a quantity of 6 per unit, and the crate with no quantity
        // given.
        val water = createProduct(
            reference = ProductReference(UUID(4, 7), "30", "Water"),
            commodityGroup = CommodityGroupReference(UUID(4, 3), "1", "Goods"),
            assortment = AssortmentReference(UUID(4, 4), "1", "All"),
            sector = sector,
            prices = listOf(createProductPrice(value = BigDecimal("1.00"))),
            subProducts = listOf(createProductSubProduct(bottle, BigDecimal("6")), createProductSubProduct(crate)),
        )
        val sale = createSale("s", createProductWithAutoSubproducts(water), bundleQuantity = BigDecimal("2"), bookingTime = time)

        // autoSubproductsOf returns a Java stream, which is why toList comes from kotlin.streams.
        val sales = SaleBundleMutation.autoSubproductsOf(sale).toList()

        assertEquals(listOf(water.reference(), bottle.reference(), crate.reference()), sales.map { it.product().reference() })
        // Two waters give 2 × 6 = 12 bottles, and the crate, with no quantity of its own, follows
        // the parent's 2.
        assertEquals(listOf("2", "12", "2"), sales.map { it.bundleQuantity().toString() })
        assertEquals(listOf(time, time, time), sales.map { it.bookingTime() })
    }
}
