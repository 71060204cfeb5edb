/*
 * Builds product price entries and the context that a sale's base price is looked up with, filling
 * defaults and converting BigDecimal amounts with toDecimal.
 */
package net.selsania.korona.pos.calculations.core.receipt.product

import java.math.BigDecimal
import java.time.LocalDateTime
import java.time.OffsetDateTime

import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.calculations.core.masterdata.HierarchyPath
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference
import net.selsania.korona.pos.calculations.core.masterdata.PriceGroupReference
import net.selsania.korona.pos.utils.money.toDecimal

/**
 * Null unit or price group become an empty Maybe via toMaybe. A validFrom of LocalDateTime.MIN
 * makes the price valid from the earliest representable time.
 */
fun createProductPrice(
    organizationalUnit: OrganizationalUnitReference? = null,
    priceGroup: PriceGroupReference? = null,
    productCode: String = "",
    validFrom: LocalDateTime = LocalDateTime.MIN,
    value: BigDecimal = BigDecimal.ZERO,
) = ProductPrice(
    organizationalUnit.toMaybe(),
    priceGroup.toMaybe(),
    productCode,
    validFrom,
    value.toDecimal(),
)

/**
 * priceGroup and organizationalUnitPath have no default. The constructor takes quantity, dateTime
 * and productCode in a different order than they are declared here, so naming the arguments avoids
 * mix-ups. The defaults describe one unit at the earliest representable offset time with no
 * product code.
 */
fun createSaleBasePriceContext(
    productCode: String = "",
    dateTime: OffsetDateTime = OffsetDateTime.MIN,
    quantity: BigDecimal = BigDecimal.ONE,
    priceGroup: PriceGroupReference,
    organizationalUnitPath: HierarchyPath<OrganizationalUnitReference>,
) = SaleBasePriceContext(
    quantity.toDecimal(),
    dateTime,
    productCode,
    priceGroup,
    organizationalUnitPath,
)
