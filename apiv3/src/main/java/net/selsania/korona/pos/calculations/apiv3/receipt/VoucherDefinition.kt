/*
 * Creates a core voucher definition from an API v3 reference and an optional sector, delegating to
 * the core factory.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.ModelReference

import net.selsania.korona.pos.calculations.apiv3.masterdata.toVoucherDefinitionReference
import net.selsania.korona.pos.calculations.core.receipt.Sector
import net.selsania.korona.pos.calculations.core.receipt.VoucherDefinition

/**
 * The reference is converted with `toVoucherDefinitionReference`; a null or omitted sector is
 * passed on as null.
 */
public fun createVoucherDefinition(
  reference: ModelReference,
  sector: Sector? = null
): VoucherDefinition = net.selsania.korona.pos.calculations.core.receipt.createVoucherDefinition(
  reference.toVoucherDefinitionReference(),
  sector
)
