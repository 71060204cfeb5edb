/*
 * A verification requirement paired with the products that triggered it, either still pending or
 * holding an answer. Answered derives its state and result from requirement.resultOf each time
 * they are asked, while Pending reports PENDING and no result. VerificationProcess moves requests
 * between the two through withAnswer and maybeAnsweredBy.
 */
package net.selsania.korona.pos.calculations.core.receipt.verification;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;

import org.jspecify.annotations.NonNull;

public sealed interface VerificationRequest extends Serializable permits
        VerificationRequest.Pending,
        VerificationRequest.Answered
{

    public record Answered(
            VerificationRequirement<?> requirement,
            Set<@NonNull ProductReference> affectedProducts,
            VerificationAnswer answer
    ) implements VerificationRequest {

        public Answered {
            Objects.requireNonNull(requirement);
            // Makes an unmodifiable copy, which throws on null products.
            affectedProducts = Set.copyOf(affectedProducts);
            Objects.requireNonNull(answer);
        }

        @Override
        public VerificationProcess.State state() {
            // FAILED when the requirement judges the answer as failing, otherwise FINISHED; option
            // and ok requirements never fail.
            return requirement.resultOf(answer).failed() ? VerificationProcess.State.FAILED : VerificationProcess.State.FINISHED;
        }

        @Override
        public Optional<VerificationResult> toResult() {
            // Recomputed on every call rather than stored.
            return Optional.of(requirement.resultOf(answer));
        }
    }

    public record Pending(
            VerificationRequirement<?> requirement,
            Set<@NonNull ProductReference> affectedProducts
    ) implements VerificationRequest {
        public Pending {
            Objects.requireNonNull(requirement);
            affectedProducts = Set.copyOf(affectedProducts);
        }

        @Override
        public VerificationProcess.State state() {
            return VerificationProcess.State.PENDING;
        }

        @Override
        public Optional<VerificationResult> toResult() {
            // A request without an answer has no result yet, so
            // VerificationProcess.verificationResults leaves it out.
            return Optional.empty();
        }
    }

    Set<@NonNull ProductReference> affectedProducts();

    /**
     * Only age requirements take the date of birth, whether they are pending or already answered;
     * an existing answer is replaced. Other requests are returned unchanged.
     */
    default VerificationRequest maybeAnsweredBy(VerificationAnswer.DateOfBirth dateOfBirth) {
        return requirement() instanceof VerificationRequirement.OfAge
                ? withAnswer(dateOfBirth)
                : this;
    }

    /**
     * 0 means this is not an age requirement; VerificationProcess filters on values above 0.
     */
    default int requiredMinAge() {
        return requirement() instanceof VerificationRequirement.OfAge ofAge ? ofAge.requiredMinAge() : 0;
    }

    VerificationRequirement<?> requirement();

    VerificationProcess.State state();

    Optional<VerificationResult> toResult();

    /**
     * Works on Pending and Answered alike, so an answer can be overwritten, and the affected
     * products are carried over.
     */
    default Answered withAnswer(VerificationAnswer answer) {
        return new Answered(requirement(), affectedProducts(), answer);
    }
}
