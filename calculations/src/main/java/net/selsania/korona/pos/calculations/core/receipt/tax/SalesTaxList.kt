/*
 * Pairs a SalesTax with its level as a SalesTaxList.Item; level defaults to 0.
 */
package net.selsania.korona.pos.calculations.core.receipt.tax

fun createSalesTaxListItem(
  level: Int = 0,
  salesTax: SalesTax,
): SalesTaxList.Item {
  return SalesTaxList.Item(
    level,
    salesTax,
  )
}
