/*
 * Maps an API special price configuration to the core model: its identity fields become a
 * configuration reference, its date bounds a validity limit, and its organizational units a list
 * of unit references.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.specialprice

import cloud.apiv3.model.ModelReference

import java.util.UUID

import net.selsania.korona.pos.calculations.apiv3.masterdata.toOrganizationalUnitReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toSpecialPriceConfigurationReference
import net.selsania.korona.pos.calculations.core.createLimit
import net.selsania.korona.pos.calculations.core.receipt.specialprice.SpecialPriceConfiguration
import net.selsania.korona.pos.calculations.core.receipt.specialprice.createSpecialPriceConfiguration

/**
 * Null name and number become empty strings, and a null unit list yields an empty list of units;
 * validFrom and validTo are turned into local dates and passed to createLimit as the validity
 * range.
 */
fun cloud.apiv3.model.SpecialPriceConfiguration.toCalculations(): SpecialPriceConfiguration = createSpecialPriceConfiguration(
	reference = ModelReference(
		// A missing id falls back to the all-zero UUID
		id = id ?: UUID(0L, 0L),
		name = name.orEmpty(),
		number = number.orEmpty()
	).toSpecialPriceConfigurationReference(),
	validity = createLimit(
		from = validFrom.toLocalDate(),
		to = validTo.toLocalDate()
	),
	organizationalUnits = organizationalUnits.orEmpty().map { it.toOrganizationalUnitReference() }
)
