/*
 * Outcome of judging one answer against a requirement, identified by the requirement's reference.
 * VerificationRequirement.resultOf produces it, and VerificationProcess.startFor reads it to skip
 * requirements that already passed and to reuse an earlier date of birth.
 */
package net.selsania.korona.pos.calculations.core.receipt.verification;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.masterdata.VerificationRequirementReference;

public record VerificationResult(
        VerificationRequirementReference requirement,
        VerificationAnswer answer,
        boolean failed
) implements Serializable {

    public VerificationResult {
        Objects.requireNonNull(requirement);
        Objects.requireNonNull(answer);
    }

    /**
     * Builds a passed result, used by requirements that accept any answer.
     */
    public VerificationResult(VerificationRequirementReference requirement, VerificationAnswer answer) {
        this(requirement, answer, false);
    }

    /**
     * Returns the moment the answer was given.
     */
    public OffsetDateTime finishTime() {
        return answer.time();
    }

}
