/*
 * Builds a SpecialPriceConfiguration from a reference, a date validity limit and organizational
 * units. Validity defaults to Limit.Unlimited and the units to an empty list. The units are always
 * wrapped in SelectionSet.IncludeOrAll before they reach the constructor.
 */
package net.selsania.korona.pos.calculations.core.receipt.specialprice

import java.time.LocalDate

import net.selsania.korona.pos.calculations.core.Limit
import net.selsania.korona.pos.calculations.core.SelectionSet
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference
import net.selsania.korona.pos.calculations.core.masterdata.SpecialPriceConfigurationReference

fun createSpecialPriceConfiguration(
  reference: SpecialPriceConfigurationReference,
  validity: Limit<LocalDate> = Limit.Unlimited(),
  organizationalUnits: Collection<OrganizationalUnitReference> = emptyList(),
): SpecialPriceConfiguration {
  return SpecialPriceConfiguration(
    reference,
    validity,
    SelectionSet.IncludeOrAll(
      organizationalUnits,
    ),
  )
}
