/*
 * Builds an OrganizationalUnit from its reference, economic zone and price group configuration,
 * passing the arguments through unconverted, with parents defaulting to an empty list.
 */
package net.selsania.korona.pos.calculations.core.receipt

import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference

fun createOrganizationalUnit(
  reference: OrganizationalUnitReference,
  economicZone: EconomicZoneReference,
  priceGroupConfiguration: PriceGroupConfiguration,
  parents: List<OrganizationalUnitReference> = listOf(),
) = OrganizationalUnit(
  reference,
  economicZone,
  priceGroupConfiguration,
  parents,
)
