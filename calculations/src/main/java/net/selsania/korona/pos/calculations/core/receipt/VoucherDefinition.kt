/*
 * Builds a VoucherDefinition from its reference and passes the optional sector, which is null by
 * default, through toMaybe.
 */
package net.selsania.korona.pos.calculations.core.receipt

import net.selsania.korona.pos.calculations.core.toMaybe
import net.selsania.korona.pos.calculations.core.masterdata.VoucherDefinitionReference

fun createVoucherDefinition(
    reference: VoucherDefinitionReference,
    sector: Sector? = null
) = VoucherDefinition(reference, sector.toMaybe())
