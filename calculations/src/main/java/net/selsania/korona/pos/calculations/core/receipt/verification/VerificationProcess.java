/*
 * Tracks the verifications a receipt still needs, one request per distinct requirement, together
 * with the products that triggered it. startFor builds the pending requests from the receipt's
 * sales and any extra items. It skips requirements that already passed and reuses an earlier date
 * of birth when it is old enough. Every change yields a new process through the constructor, which
 * spreads the oldest known date of birth to all age requests and sorts by requirement reference.
 * current, state and the lists all derive from that sorted list.
 */
package net.selsania.korona.pos.calculations.core.receipt.verification;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.masterdata.ProductReference;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt.SaleBundleResult;
import net.selsania.korona.pos.calculations.core.receipt.SaleResult;
import net.selsania.korona.pos.calculations.core.receipt.product.Product;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record VerificationProcess(List<@NonNull VerificationRequest> requestedVerifications) implements Serializable {

    public enum Mode {
        RETURN,
        SALE;

        /**
         * A requirement applies when its trigger covers this mode.
         */
        public boolean isValidFor(VerificationRequirement<?> requirement) {
            return requirement.trigger().contains(this);
        }
    }

    public record ProductItem(
            ProductReference product,
            Collection<@NonNull VerificationRequirement<@NonNull ?>> verificationRequirements,
            Decimal quantity
    ) {

        public ProductItem {
            Objects.requireNonNull(product);
            Objects.requireNonNull(quantity);
        }

        /**
         * Takes the product and quantity of a receipt sale and delegates to the Product-based
         * constructor.
         */
        public ProductItem(SaleResult sale) {
            this(sale.product(), sale.quantity());
        }

        public ProductItem(Product product, Decimal quantity) {
            this(product.reference(), product.verificationRequirements(), quantity);
        }

        /**
         * A negative quantity means RETURN; zero and positive quantities mean SALE.
         */
        public Mode mode() {
            return quantity.signum() < 0 ? Mode.RETURN : Mode.SALE;
        }
    }

    public enum State {
        FAILED,
        FINISHED,
        PENDING,
    }

    public static final VerificationProcess EMPTY = new VerificationProcess(List.of());

    /**
     * Runs for every new process, including those built by map and the with methods, so the rules
     * below hold for each instance.
     */
    public VerificationProcess {
        // the oldest known date of birth answers every age requirement
        var maybeDateOfBirth = requestedVerifications.stream()
                .mapMulti((VerificationRequest request, Consumer<VerificationAnswer.@NonNull DateOfBirth> sink) -> {
                    // Only answered requests whose answer is a DateOfBirth contribute; pending
                    // requests and other answer types are skipped.
                    if (request instanceof VerificationRequest.Answered answered
                            && answered.answer() instanceof VerificationAnswer.DateOfBirth dateOfBirth
                    ) {
                        sink.accept(dateOfBirth);
                    }
                })
                .max(Comparator.comparing(VerificationAnswer.DateOfBirth::age));
        // Every age request, pending or answered, receives that date, so one confirmation covers
        // all age limits and a younger answer is overwritten. Sorting by requirement reference
        // gives the fixed order that current() uses to pick the first pending request.
        requestedVerifications = requestedVerifications.stream()
                .map(request -> maybeDateOfBirth
                        .map(request::maybeAnsweredBy)
                        .orElse(request)
                )
                .sorted(Comparator.comparing(request -> request.requirement().reference()))
                .toList();
    }

    /**
     * The pending age check with the highest minimum age comes before any other pending request;
     * otherwise the first pending request in reference order is returned, and the result is empty
     * when nothing is pending.
     */
    public Optional<VerificationRequest> current() {
        return pendingAgeVerification()
                .or(() -> requestedVerificationsOf(State.PENDING)
                        .findFirst()
                );
    }

    /**
     * Only answered requests yield results, recomputed through resultOf; pending requests are
     * dropped.
     */
    public List<VerificationResult> verificationResults() {
        return this.requestedVerifications.stream()
                .map(VerificationRequest::toResult)
                .flatMap(Optional::stream)
                .toList();
    }

    public List<VerificationRequest> failedVerifications() {
        return requestedVerificationsOf(State.FAILED)
                .toList();
    }

    /**
     * Texts follow the reference order of the failed requests and are not deduplicated.
     */
    public List<String> failuresPopupTexts() {
        return requestedVerificationsOf(State.FAILED)
                .map(VerificationRequest::requirement)
                .map(VerificationRequirement::failurePopupText)
                .toList();
    }

    /**
     * The result passes through the constructor again, so date-of-birth answers are spread again
     * and the order is restored.
     */
    public VerificationProcess map(UnaryOperator<VerificationRequest> operation) {
        return new VerificationProcess(
                this.requestedVerifications.stream()
                        .map(operation)
                        .toList()
        );
    }

    /**
     * Finds the current request by identity and transforms only that one; if the operation answers
     * an age request with a date of birth, the constructor then applies it to all age requests.
     * With nothing pending, this instance is returned.
     */
    public VerificationProcess mapCurrent(UnaryOperator<VerificationRequest> operation) {
        return current()
                .map(current -> map(request -> request == current ? operation.apply(request) : request))
                .orElse(this);
    }

    public List<VerificationRequest> pendingVerifications() {
        return requestedVerificationsOf(State.PENDING)
                .toList();
    }

    /**
     * Picks the pending request with the highest minimum age, so a date of birth that passes it
     * also passes every lower limit.
     */
    public Optional<VerificationRequest> pendingAgeVerification() {
        return requestedVerificationsOf(State.PENDING)
                .filter(request -> request.requiredMinAge() > 0)
                .max(Comparator.comparing(VerificationRequest::requiredMinAge));
    }

    /**
     * Returns 0 when no age check is pending, for example once any date of birth has been
     * answered, since the constructor then answers every age request.
     */
    public int requiredMinAge() {
        return pendingAgeVerification()
                .map(VerificationRequest::requiredMinAge)
                .orElse(0);
    }

    /**
     * FAILED outranks PENDING, which outranks FINISHED: the states FINISHED, PENDING and FAILED
     * give FAILED, and FINISHED with PENDING gives PENDING. An empty process counts as FINISHED.
     */
    public VerificationProcess.State state() {
        return requestedVerifications.stream()
                .map(VerificationRequest::state)
                .min(Comparator.comparingInt(state -> switch (state) {
                    case FAILED -> 0;
                    case PENDING -> 1;
                    case FINISHED -> 2;
                }))
                .orElse(State.FINISHED);
    }

    /**
     * Answers every age request with this date, even one that would fail; all other requests stay
     * unchanged.
     */
    public VerificationProcess withDateOfBirthAt(VerificationAnswer.DateOfBirth dateOfBirth) {
        return new VerificationProcess(this.requestedVerifications.stream()
                .map(request -> request.maybeAnsweredBy(dateOfBirth))
                .toList()
        );
    }

    /**
     * Lets an age be stated directly; the birth date is derived as in DateOfBirth(int,
     * OffsetDateTime).
     */
    public VerificationProcess withVerifiedAge(int age, OffsetDateTime time) {
        return withDateOfBirthAt(new VerificationAnswer.DateOfBirth(age, time));
    }

    public static VerificationProcess startFor(ReceiptResult receipt, List<@NonNull ProductItem> additionalProductItems) {

        // References of the requirements that already passed on this receipt; they are not asked
        // again.
        var successfulVerifications = receipt.verificationResults().stream()
                .filter(Predicate.not(VerificationResult::failed))
                .map(VerificationResult::requirement)
                .collect(Collectors.toSet());

        // Every sale of every bundle, plus the extra items, is expanded into requirement and
        // product pairs for the requirements whose trigger fits the item's mode. The pairs are
        // grouped so that each equal requirement yields one pending request listing all its
        // products. The cast only widens Pending to VerificationRequest for the list type.
        var process = new VerificationProcess(
                Stream.concat(
                        receipt.saleBundles().stream()
                                .map(SaleBundleResult::sales)
                                .flatMap(Collection::stream)
                                .map(ProductItem::new),
                        additionalProductItems.stream()
                )
                        .flatMap(item -> item.verificationRequirements().stream()
                                .filter(item.mode()::isValidFor)
                                .map(requirement -> Map.entry(requirement, item.product()))
                        )
                        .collect(Collectors.groupingBy(
                                Map.Entry::getKey,
                                Collectors.mapping(Map.Entry::getValue, Collectors.toSet())
                        ))
                        .entrySet().stream()
                        .map(entry -> (VerificationRequest) entry.getKey().toRequestFor(entry.getValue()))
                        .filter(request -> !successfulVerifications.contains(request.requirement().reference()))
                        .sorted(Comparator.comparing(request -> request.requirement().reference()))
                        .toList()
        );

        // Reuses the oldest date of birth already answered on the receipt only if it reaches the
        // highest pending minimum age. For example, age 20 answers pending limits of 16 and 18,
        // but a pending limit of 21 leaves every age request pending so the question is asked
        // again.
        return receipt.verificationResults().stream()
                .map(VerificationResult::answer)
                .flatMap(answer -> answer instanceof VerificationAnswer.DateOfBirth dateOfBirth ? Stream.of(dateOfBirth) : Stream.empty())
                .max(Comparator.comparing(VerificationAnswer.DateOfBirth::age))
                .map(dateOfBirth -> dateOfBirth.age() >= process.requiredMinAge() ? process.withDateOfBirthAt(dateOfBirth) : process)
                .orElse(process);
    }

    /**
     * The state is recomputed for each request; for Answered this calls the requirement's
     * resultOf.
     */
    public Stream<VerificationRequest> requestedVerificationsOf(VerificationProcess.State state) {
        return this.requestedVerifications.stream()
                .filter(request -> request.state() == state);
    }
}
