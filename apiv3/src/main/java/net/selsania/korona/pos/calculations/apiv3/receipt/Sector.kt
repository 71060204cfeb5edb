/*
 * Creates a core sector from an API v3 reference, with sales tax items passed through unchanged.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.ModelReference

import net.selsania.korona.pos.calculations.apiv3.masterdata.toSectorReference
import net.selsania.korona.pos.calculations.core.receipt.Sector
import net.selsania.korona.pos.calculations.core.receipt.tax.SalesTaxList

/**
 * The reference is converted with `toSectorReference`, and an omitted tax list becomes an empty
 * list rather than null.
 */
public fun createSector(
  reference: ModelReference,
  salesTaxes: List<SalesTaxList.Item> = emptyList()
): Sector = net.selsania.korona.pos.calculations.core.receipt.createSector(
  reference.toSectorReference(),
  salesTaxes
)
