/*
 * Builds a Sector from its reference and wraps the sales tax items, which are empty by default, in
 * a SalesTaxList.
 */
package net.selsania.korona.pos.calculations.core.receipt

import net.selsania.korona.pos.calculations.core.masterdata.SectorReference
import net.selsania.korona.pos.calculations.core.receipt.tax.SalesTaxList

fun createSector(
    reference: SectorReference,
    salesTaxes: List<SalesTaxList.Item> = emptyList(),
) = Sector(reference, SalesTaxList(salesTaxes))
