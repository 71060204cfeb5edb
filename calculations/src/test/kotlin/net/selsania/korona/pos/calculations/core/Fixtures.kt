/*
 * Builds one shared set of master data for tests, with every object made through the same create
 * functions the core code uses. References get their ids from id(n). The organizational unit ties
 * the economic zone to a price group in the fixture currency, and pos sits on that unit. All
 * products share one commodity group, one assortment and the sector, whose only sales tax is an
 * included rate of 19. product, bundle and sale build on one another: bundle makes its sale
 * through sale, and every sale is booked at time.
 */
package net.selsania.korona.pos.calculations.core

import java.math.BigDecimal
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID
import net.selsania.korona.pos.calculations.core.masterdata.AssortmentReference
import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.CurrencyReference
import net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference
import net.selsania.korona.pos.calculations.core.masterdata.PosReference
import net.selsania.korona.pos.calculations.core.masterdata.PriceGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.masterdata.SalesTaxReference
import net.selsania.korona.pos.calculations.core.masterdata.SectorReference
import net.selsania.korona.pos.calculations.core.masterdata.TagReference
import net.selsania.korona.pos.calculations.core.receipt.Pos
import net.selsania.korona.pos.calculations.core.receipt.Sale
import net.selsania.korona.pos.calculations.core.receipt.SaleBundle
import net.selsania.korona.pos.calculations.core.receipt.BasePrice
import net.selsania.korona.pos.calculations.core.receipt.createBasePriceManual
import net.selsania.korona.pos.calculations.core.receipt.createCurrency
import net.selsania.korona.pos.calculations.core.receipt.createCustomerGroup
import net.selsania.korona.pos.calculations.core.receipt.createOrganizationalUnit
import net.selsania.korona.pos.calculations.core.receipt.createPos
import net.selsania.korona.pos.calculations.core.receipt.createPriceGroup
import net.selsania.korona.pos.calculations.core.receipt.createPriceGroupConfiguration
import net.selsania.korona.pos.calculations.core.receipt.createSale
import net.selsania.korona.pos.calculations.core.receipt.createSaleBundle
import net.selsania.korona.pos.calculations.core.receipt.createSector
import net.selsania.korona.pos.calculations.core.receipt.product.Product
import net.selsania.korona.pos.calculations.core.receipt.product.createProduct
import net.selsania.korona.pos.calculations.core.receipt.product.createProductPrice
import net.selsania.korona.pos.calculations.core.receipt.tax.createSalesTax
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationRequirement
import net.selsania.korona.pos.calculations.core.receipt.tax.createSalesTaxListItem
import net.selsania.korona.pos.calculations.core.receipt.tax.createSalesTaxRate

/** Master data of one store with a 19 % included sales tax, built the way the core builds it. */
object Fixtures {
    /**
     * This is the booking time of every sale made here. Tests pass the same value to toResult and
     * build date limits from it, so all checks see one day.
     */
    val time: OffsetDateTime = OffsetDateTime.of(2026, 3, 2, 10, 0, 0, 0, ZoneOffset.UTC)

    /**
     * Only the low 64 bits vary, so each distinct n gives a distinct UUID. product adds 100 to n
     * so its ids stay clear of the fixed ids 1 to 11 used below.
     */
    private fun id(n: Int) = UUID(0L, n.toLong())

    val economicZone = EconomicZoneReference(id(1), "1", "Domestic")
    val currency = createCurrency(CurrencyReference(id(2), "EUR", "Euro"))
    val priceGroup = createPriceGroup(PriceGroupReference(id(3), "1", "Standard"), currency)
    val organizationalUnit = createOrganizationalUnit(
        OrganizationalUnitReference(id(4), "1", "Store"),
        economicZone,
        createPriceGroupConfiguration(priceGroup),
    )
    val pos: Pos = createPos(
        PosReference(id(5), "1", "Till 1"),
        Pos.Type.KORONA_POS_NEXT,
        organizationalUnit,
        createCustomerGroup(CustomerGroupReference(id(6), "1", "Walk-in")),
    )
    /**
     * The tax item keeps level 0 and included = true, so product prices are gross. Its single rate
     * keeps validFrom = LocalDate.MIN, so it applies on any booking date.
     */
    val sector = createSector(
        SectorReference(id(7), "1", "Standard"),
        listOf(
            createSalesTaxListItem(
                salesTax = createSalesTax(
                    identifier = "vat",
                    reference = SalesTaxReference(id(8), "1", "VAT"),
                    economicZone = economicZone,
                    rates = listOf(createSalesTaxRate(BigDecimal("19"))),
                ),
            ),
        ),
    )
    val drinks = TagReference(id(9), "1", "Drinks")
    private val group = CommodityGroupReference(id(10), "1", "Goods")
    private val assortment = AssortmentReference(id(11), "1", "All")

    /**
     * n sets both the number ("$n") and the id (100 + n), so two products built with the same n
     * share a reference. price goes through BigDecimal(String), which keeps the written scale and
     * throws on malformed text.
     */
    fun product(
        n: Int,
        price: String,
        discountable: Boolean = true,
        tags: List<TagReference> = emptyList(),
        verificationRequirements: List<VerificationRequirement<*>> = emptyList(),
    ): Product = createProduct(
        reference = ProductReference(id(100 + n), "$n", "Product $n"),
        commodityGroup = group,
        assortment = assortment,
        sector = sector,
        discountable = discountable,
        prices = listOf(createProductPrice(value = BigDecimal(price))),
        tags = tags,
        verificationRequirements = verificationRequirements,
    )

    /**
     * The bundle and its single sale share the identifier id. quantity is parsed from a string,
     * and price is passed on unchanged to sale.
     */
    fun bundle(id: Any, product: Product, quantity: String = "1", price: String? = null): SaleBundle = createSaleBundle(
        identifier = id,
        quantity = BigDecimal(quantity),
        sale = sale(id, product, price),
    )

    /**
     * A null price leaves BasePrice.Undefined, and the receipt totals then use the product's own
     * price, for example 2 × 2.50 + 11.90 = 16.90. A given price becomes a manual base price
     * instead.
     */
    fun sale(id: Any, product: Product, price: String? = null): Sale = createSale(
        identifier = id,
        productOrigin = product,
        basePrice = price?.let { createBasePriceManual(BigDecimal(it)) } ?: BasePrice.Undefined(),
        bookingTime = time,
    )
}
