/*
 * Builds a CustomerGroup from its reference, wrapping the nullable price group with toMaybe.
 */
package net.selsania.korona.pos.calculations.core.receipt

import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference

fun createCustomerGroup(
  reference: CustomerGroupReference,
  priceGroup: PriceGroup? = null,
) = CustomerGroup(
  reference,
  priceGroup.toMaybe()
)
