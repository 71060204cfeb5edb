/*
 * Bridges API product prices into core prices and builds a predicate that selects prices matching
 * a sale context.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.product

import cloud.apiv3.model.ModelReference

import java.math.BigDecimal
import java.math.BigDecimal.ONE
import java.math.BigDecimal.ZERO
import java.time.LocalDateTime
import java.time.OffsetDateTime

import net.selsania.korona.pos.calculations.apiv3.masterdata.toOrganizationalUnitReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toPriceGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.HierarchyPath
import net.selsania.korona.pos.calculations.core.receipt.product.ProductPrice
import net.selsania.korona.pos.calculations.core.receipt.product.createProductPrice
import net.selsania.korona.pos.calculations.core.receipt.product.createSaleBasePriceContext

/**
 * Absent fields get neutral values: no product code becomes empty text, no start becomes
 * LocalDateTime.MIN so the price is valid from the earliest representable time, and no value
 * becomes zero.
 */
fun cloud.apiv3.model.ProductPrice.toCalculations(): ProductPrice = createProductPrice(
    organizationalUnit = organizationalUnit?.toOrganizationalUnitReference(),
    priceGroup = priceGroup?.toPriceGroupReference(),
    productCode = productCode.orEmpty(),
    validFrom = validFrom?.toLocalDateTime() ?: LocalDateTime.MIN,
    value = value ?: ZERO
)

/**
 * Returns the bound matches method of a sale base price context, usable directly as a filter over
 * ProductPrice collections. The organizational unit is wrapped in a hierarchy path built from that
 * single unit. The defaults are an empty code, OffsetDateTime.MIN and a quantity of one.
 */
fun pricePredicate(
    productCode: String = "",
    dateTime: OffsetDateTime = OffsetDateTime.MIN,
    quantity: BigDecimal = ONE,
    priceGroupReference: ModelReference,
    organizationalUnitPathReference: ModelReference
): (ProductPrice) -> Boolean = createSaleBasePriceContext(
    productCode = productCode,
    dateTime = dateTime,
    quantity = quantity,
    priceGroup = priceGroupReference.toPriceGroupReference(),
    organizationalUnitPath = HierarchyPath(
        organizationalUnitPathReference.toOrganizationalUnitReference()
    )
)::matches
