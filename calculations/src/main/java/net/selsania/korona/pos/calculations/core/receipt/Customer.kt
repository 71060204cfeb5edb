/*
 * Builds Customer values: createCustomer picks the Existing variant when a reference is given and
 * the New variant otherwise, and both variants get the nullable economic zone and customer group
 * wrapped by toMaybe.
 */
package net.selsania.korona.pos.calculations.core.receipt

import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.calculations.core.masterdata.CustomerReference
import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference

fun createCustomer(
  reference: CustomerReference? = null,
  number: String = "",
  economicZone: EconomicZoneReference? = null,
  customerGroup: CustomerGroup? = null,
): Customer = if (reference != null) {
  // A non-null reference takes precedence, so number is ignored in this branch.
  createCustomerExisting(reference, economicZone, customerGroup)
} else {
  // With no reference, number is passed on unchanged.
  createCustomerNew(number, economicZone, customerGroup)
}

fun createCustomerExisting(
  customer: CustomerReference,
  economicZone: EconomicZoneReference? = null,
  customerGroup: CustomerGroup? = null,
) = Customer.Existing(
  customer,
  economicZone.toMaybe(),
  customerGroup.toMaybe()
)

fun createCustomerNew(
  number: String,
  economicZone: EconomicZoneReference? = null,
  customerGroup: CustomerGroup? = null,
) = Customer.New(
  number,
  economicZone.toMaybe(),
  customerGroup.toMaybe()
)
