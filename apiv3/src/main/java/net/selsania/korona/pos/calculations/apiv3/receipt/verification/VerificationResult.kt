/*
 * Builds a core VerificationResult from an API model reference, converting it with
 * toVerificationRequirementReference and passing the answer and flag through unchanged.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.verification

import cloud.apiv3.model.ModelReference

import net.selsania.korona.pos.calculations.apiv3.masterdata.toVerificationRequirementReference
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationAnswer
import net.selsania.korona.pos.calculations.core.receipt.verification.VerificationResult

/**
 * Callers that omit failed get false, so the answer is recorded as not failed.
 */
fun createVerificationResult(verificationRequirement: ModelReference, answer: VerificationAnswer, failed: Boolean = false): VerificationResult {
    return VerificationResult(verificationRequirement.toVerificationRequirementReference(), answer, failed)
}
