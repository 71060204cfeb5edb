/*
 * Master-data rules that ask the cashier a question when a product is sold or returned, and that
 * judge an answer into a VerificationResult. Trigger decides for which mode a requirement applies,
 * and toRequestFor opens a pending request for the affected products. resultOf is called whenever
 * an answered request's state or result is needed. Only OfAge and OfYesNo can produce a failed
 * result; OfOptionSelection and OfOk accept any answer.
 */
package net.selsania.korona.pos.calculations.core.receipt.verification;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;
import net.selsania.korona.pos.calculations.core.masterdata.VerificationRequirementReference;
import net.selsania.korona.pos.calculations.core.receipt.MasterDataObject;

import org.jspecify.annotations.NonNull;

public sealed interface VerificationRequirement<T extends VerificationAnswer> extends MasterDataObject<VerificationRequirementReference>, Serializable permits
        VerificationRequirement.OfAge,
        VerificationRequirement.OfOptionSelection,
        VerificationRequirement.OfOk,
        VerificationRequirement.OfYesNo
{

    public enum Trigger {
        ALWAYS,
        ON_RETURN,
        ON_SALE;

        /**
         * ALWAYS matches both modes; the switch has no default, so every new constant needs its
         * own case here.
         */
        public boolean contains(VerificationProcess.Mode mode) {
            return switch (this) {
                case ON_RETURN -> mode == VerificationProcess.Mode.RETURN;
                case ON_SALE -> mode == VerificationProcess.Mode.SALE;
                case ALWAYS -> true;
            };
        }
    }

    public record OfAge(
            int requiredMinAge,
            VerificationRequirementReference reference,
            String questionText,
            String failurePopupText,
            Trigger trigger
    ) implements VerificationRequirement<VerificationAnswer.DateOfBirth> {

        public OfAge {
            Objects.requireNonNull(reference);
            Objects.requireNonNull(questionText);
            Objects.requireNonNull(failurePopupText);
            Objects.requireNonNull(trigger);
        }

        @Override
        public VerificationResult resultOf(VerificationAnswer answer) {
            // Fails unless the answer is a DateOfBirth whose age reaches requiredMinAge. With 18,
            // age 17 fails, age 18 passes and a Yes answer fails; with 0, any DateOfBirth passes.
            return new VerificationResult(
                    this.reference,
                    answer,
                    !(answer instanceof VerificationAnswer.DateOfBirth dateOfBirth && dateOfBirth.age() >= requiredMinAge)
            );
        }
    }

    public record OfOptionSelection(
            List<@NonNull String> answerOptions,
            VerificationRequirementReference reference,
            String questionText,
            String failurePopupText,
            Trigger trigger
    ) implements VerificationRequirement<VerificationAnswer.SelectedOption> {

        public OfOptionSelection {
            // Makes an unmodifiable copy; SelectedOption clamps indexes against this list.
            answerOptions = List.copyOf(answerOptions);
            Objects.requireNonNull(reference);
            Objects.requireNonNull(questionText);
            Objects.requireNonNull(failurePopupText);
            Objects.requireNonNull(trigger);
        }

        @Override
        public VerificationResult resultOf(VerificationAnswer answer) {
            // Any answer, of any type, counts as passed.
            return new VerificationResult(this.reference, answer);
        }
    }

    public record OfOk(
            VerificationRequirementReference reference,
            String questionText,
            String failurePopupText,
            Trigger trigger
    ) implements VerificationRequirement<VerificationAnswer.Ok> {

        public OfOk {
            Objects.requireNonNull(reference);
            Objects.requireNonNull(questionText);
            Objects.requireNonNull(failurePopupText);
            Objects.requireNonNull(trigger);
        }

        @Override
        public VerificationResult resultOf(VerificationAnswer answer) {
            return new VerificationResult(this.reference, answer);
        }
    }

    public record OfYesNo(
            VerificationRequirementReference reference,
            String questionText,
            String failurePopupText,
            Trigger trigger
    ) implements VerificationRequirement<VerificationAnswer.YesNo> {

        public OfYesNo {
            Objects.requireNonNull(reference);
            Objects.requireNonNull(questionText);
            Objects.requireNonNull(failurePopupText);
            Objects.requireNonNull(trigger);
        }

        @Override
        public VerificationResult resultOf(VerificationAnswer answer) {
            // Only Yes passes; No or any other answer type fails.
            return new VerificationResult(
                    this.reference,
                    answer,
                    !(answer instanceof VerificationAnswer.Yes)
            );
        }
    }

    String failurePopupText();

    /**
     * True exactly for the two requirement types whose resultOf can report failure.
     */
    default boolean fallible() {
        return this instanceof OfAge
                || this instanceof OfYesNo;
    }

    String questionText();

    /**
     * VerificationProcess sorts requests by this reference, so its type must be Comparable, and
     * startFor matches passed results against it.
     */
    VerificationRequirementReference reference();

    VerificationResult resultOf(VerificationAnswer answer);

    /**
     * Pending's constructor copies the affected set.
     */
    default VerificationRequest.Pending toRequestFor(Set<@NonNull ProductReference> affectedProducts) {
        return new VerificationRequest.Pending(this, affectedProducts);
    }

    Trigger trigger();
}
