/*
 * Links a requirement to its answer in a VerificationResult; failed defaults to false.
 */
package net.selsania.korona.pos.calculations.core.receipt.verification

import net.selsania.korona.pos.calculations.core.masterdata.VerificationRequirementReference

fun createVerificationResult(
  verificationRequirement: VerificationRequirementReference,
  answer: VerificationAnswer,
  failed: Boolean = false
): VerificationResult {
  return VerificationResult(verificationRequirement, answer, failed)
}
