/*
 * Builds a core sales tax from the API model by rebuilding its identity reference, filling absent
 * flags, zone and rate values with defaults, and turning each dated API rate into a core rate.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.tax

import cloud.apiv3.model.ModelReference

import java.math.BigDecimal
import java.time.LocalDate

import java.util.UUID

import net.selsania.korona.pos.calculations.apiv3.masterdata.toEconomicZoneReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toSalesTaxReference
import net.selsania.korona.pos.calculations.core.receipt.tax.SalesTax
import net.selsania.korona.pos.calculations.core.receipt.tax.createSalesTax
import net.selsania.korona.pos.calculations.core.receipt.tax.createSalesTaxRate

/**
 * An identifier supplied by the caller takes precedence; otherwise a model reference built from
 * the same id, name and number as the reference serves as identifier.
 */
fun cloud.apiv3.model.SalesTax.toCalculations(identifier: Any? = null): SalesTax = createSalesTax(
	identifier = identifier
		?: ModelReference(
			// A missing id falls back to the all-zero UUID
			id = id ?: UUID(0L, 0L),
			name = name.orEmpty(),
			number = number.orEmpty()
		),
	reference = ModelReference(
		id = id ?: UUID(0L, 0L),
		name = name.orEmpty(),
		number = number.orEmpty()
	).toSalesTaxReference(),
	included = included == true,
	economicZone = (economicZone ?: ModelReference()).toEconomicZoneReference(),
	rates = rates.orEmpty().map { rate ->
		createSalesTaxRate(
			value = rate.rate ?: BigDecimal.ZERO,
			validFrom = rate.validFrom?.toLocalDate() ?: LocalDate.MIN
		)
	}
)
