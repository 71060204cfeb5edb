/*
 * Exposes ModelReference::toVoucherDefinitionReference as a function object, delegating each
 * invoke call straight to that extension conversion.
 */
package net.selsania.korona.pos.calculations.apiv3.masterdata

import cloud.apiv3.model.ModelReference

import net.selsania.korona.pos.calculations.core.masterdata.VoucherDefinitionReference

private object VoucherDefinitionReferenceMapper : (ModelReference) -> VoucherDefinitionReference by ModelReference::toVoucherDefinitionReference
