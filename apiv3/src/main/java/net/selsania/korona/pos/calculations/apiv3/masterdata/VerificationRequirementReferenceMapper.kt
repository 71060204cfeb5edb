/*
 * Wraps the ModelReference extension toVerificationRequirementReference as a function object by
 * delegation, so calling it converts one ModelReference through that extension.
 */
package net.selsania.korona.pos.calculations.apiv3.masterdata

import cloud.apiv3.model.ModelReference

import net.selsania.korona.pos.calculations.core.masterdata.VerificationRequirementReference

private object VerificationRequirementReferenceMapper : (ModelReference) -> VerificationRequirementReference by ModelReference::toVerificationRequirementReference
