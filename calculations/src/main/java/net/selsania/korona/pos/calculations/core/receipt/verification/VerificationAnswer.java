/*
 * Models the answers a cashier can give to verification questions, each stamped with the time it
 * was given. DateOfBirth derives an age from the birth date and its own time, SelectedOption
 * resolves an index against an option list, and Yes, No and Ok carry only the time.
 * VerificationRequirement.resultOf inspects these variants to decide failure, and
 * VerificationResult.finishTime reads time().
 */
package net.selsania.korona.pos.calculations.core.receipt.verification;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core._internal.MathShim;

import org.jspecify.annotations.NonNull;

public sealed interface VerificationAnswer extends Serializable permits
        VerificationAnswer.DateOfBirth,
        VerificationAnswer.SelectedOption,
        VerificationAnswer.YesNo,
        VerificationAnswer.Ok
{

    public record DateOfBirth(
            LocalDate dateOfBirth,
            OffsetDateTime time
    ) implements VerificationAnswer {

        public DateOfBirth {
            Objects.requireNonNull(dateOfBirth);
            Objects.requireNonNull(time);
        }

        /**
         * Turns a confirmed age into the latest birth date that has it: age 18 at a time on day D
         * gives D minus 18 years, so age() returns exactly 18.
         */
        public DateOfBirth(int age, OffsetDateTime time) {
            this(
                    time.toLocalDate()
                            .minusYears(age),
                    time
            );
        }

        /**
         * Counts the full years between the birth date and the local date of time; Math.toIntExact
         * throws ArithmeticException if the count exceeds int range.
         */
        public int age() {
            return Math.toIntExact(ChronoUnit.YEARS.between(dateOfBirth, time.toLocalDate()));
        }
    }

    public record SelectedOption(
            String selectedOption,
            OffsetDateTime time
    ) implements VerificationAnswer {

        public SelectedOption {
            Objects.requireNonNull(selectedOption);
            Objects.requireNonNull(time);
        }

        /**
         * The index is clamped into 0 to size minus 1, so with three options index 7 picks the
         * third and index -2 picks the first.
         */
        public SelectedOption(List<@NonNull String> answerOptions, int index, OffsetDateTime time) {
            this(
                    answerOptions.get(MathShim.clamp(index, 0, answerOptions.size() - 1)),
                    time
            );
        }

        /**
         * Resolves the index against the requirement's own option list.
         */
        public SelectedOption(VerificationRequirement.OfOptionSelection ofOptionSelection, int index, OffsetDateTime time) {
            this(
                    ofOptionSelection.answerOptions(),
                    index,
                    time
            );
        }
    }

    /**
     * Groups Yes and No as the answer type of OfYesNo, where only Yes passes.
     */
    public sealed interface YesNo extends VerificationAnswer permits
            Yes,
            No
    {}

    public record Yes(OffsetDateTime time) implements YesNo {
        public Yes {
            Objects.requireNonNull(time);
        }
    }

    public record No(OffsetDateTime time) implements YesNo {
        public No {
            Objects.requireNonNull(time);
        }
    }

    public record Ok(OffsetDateTime time) implements VerificationAnswer {
        public Ok {
            Objects.requireNonNull(time);
        }
    }

    /**
     * Every variant carries this moment; it becomes the result's finish time.
     */
    OffsetDateTime time();

}
