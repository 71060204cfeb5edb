package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.ModelReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toEconomicZoneReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toOrganizationalUnitReference
import net.selsania.korona.pos.calculations.core.receipt.OrganizationalUnit
import net.selsania.korona.pos.calculations.core.receipt.PriceGroup
import net.selsania.korona.pos.calculations.core.receipt.createPriceGroupConfiguration

/**
 * Takes API references and hands on to the core createOrganizationalUnit; an alternative price
 * group makes the configuration dual.
 */
fun createOrganizationalUnit(
    orgId: ModelReference,
    economicZoneId: ModelReference,
    priceGroup: PriceGroup,
    alternativePriceGroup: PriceGroup? = null,
    parentOrganizationalUnits: List<ModelReference> = emptyList(),
): OrganizationalUnit = net.selsania.korona.pos.calculations.core.receipt.createOrganizationalUnit(
    reference = orgId.toOrganizationalUnitReference(),
    economicZone = economicZoneId.toEconomicZoneReference(),
    priceGroupConfiguration = createPriceGroupConfiguration(priceGroup, alternativePriceGroup),
    parents = parentOrganizationalUnits.map { it.toOrganizationalUnitReference() },
)
