/*
 * Adapts sale creation to API v3 input by turning `ModelReference` tags into core tag references
 * and delegating everything else to the core `createSale`.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.ModelReference

import java.math.BigDecimal
import java.time.OffsetDateTime

import net.selsania.korona.pos.calculations.apiv3.masterdata.toTagReference
import net.selsania.korona.pos.calculations.core.receipt.BasePrice
import net.selsania.korona.pos.calculations.core.receipt.Sale
import net.selsania.korona.pos.calculations.core.receipt.SectorSelection
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting
import net.selsania.korona.pos.calculations.core.receipt.product.ProductOrigin
import net.selsania.korona.pos.calculations.core.receipt.tax.Taxation

/**
 * `bookingTime`, `discounts`, `sectorSelection` and `taxation` have no defaults. The product code
 * defaults to an empty string, the base price to `BasePrice.Undefined()`, and the bundle quantity
 * to one. Manual tags are mapped one by one into a list, so their order and any duplicates are
 * kept, unlike the set built for deactivated promotions in `createReceipt`.
 */
public fun createSale(
  identifier: Any,
  productOrigin: ProductOrigin,
  productCode: String = "",
  basePrice: BasePrice = BasePrice.Undefined(),
  bundleQuantity: BigDecimal = BigDecimal.ONE,
  bookingTime: OffsetDateTime,
  discounts: Discounting,
  sectorSelection: SectorSelection,
  taxation: Taxation,
  manualTags: Collection<ModelReference> = emptyList()
): Sale = net.selsania.korona.pos.calculations.core.receipt.createSale(
  identifier,
  productOrigin,
  productCode,
  basePrice,
  bundleQuantity,
  bookingTime,
  discounts,
  sectorSelection,
  taxation,
  manualTags.map { it.toTagReference() }
)
