/*
 * Tracks the cashier's answers to the additional-info requests raised for a receipt. startFor
 * opens a request for each triggered type and prefills answers already stored on the receipt.
 * answer, clearAnswers and map each return a new process. state stays PENDING while any required
 * answer is blank, and infos converts every request into a receipt entry.
 */
package net.selsania.korona.pos.calculations.core.receipt.additionalinfo;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import net.selsania.korona.pos.calculations.core.masterdata.AdditionalReceiptInfoTypeReference;
import net.selsania.korona.pos.calculations.core.receipt.ItemTotal;
import net.selsania.korona.pos.calculations.core.receipt.PriceSum;
import net.selsania.korona.pos.calculations.core.receipt.ReceiptResult;
import net.selsania.korona.pos.calculations.core.receipt._internal.ReceiptMutation;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record QueryProcess(List<@NonNull AdditionalReceiptInfoRequest> requestedInfos) implements Serializable {

    public enum State {
        FINISHED, PENDING
    }

    /**
     * Because sorting happens here, every derived process, including those built by map, keeps its
     * requests ordered by reference. The list from toList is unmodifiable.
     */
    public QueryProcess {
        requestedInfos = requestedInfos.stream()
                .sorted(Comparator.comparing(request -> request.type().reference()))
                .toList();
    }

    /**
     * References with no entry in answers keep their current answer, and entries for references
     * that were not requested are ignored.
     */
    public QueryProcess answer(Map<@NonNull AdditionalReceiptInfoTypeReference, @NonNull String> answers) {
        return map(info -> Optional.ofNullable(answers.get(info.type().reference()))
                .map(info::withAnswer)
                .orElse(info));
    }

    public QueryProcess clearAnswers() {
        return map(request -> request.withAnswer(""));
    }

    public QueryProcess map(UnaryOperator<@NonNull AdditionalReceiptInfoRequest> operation) {
        return new QueryProcess(requestedInfos().stream().map(operation).toList());
    }

    /**
     * An empty process is FINISHED, because allMatch holds on an empty stream.
     */
    public State state() {
        return requestedInfos().stream().allMatch(Predicate.not(AdditionalReceiptInfoRequest::pending))
                ? State.FINISHED
                : State.PENDING;
    }

    public List<@NonNull AdditionalReceiptInfoRequest> pendingInfos() {
        return requestedInfos().stream().filter(AdditionalReceiptInfoRequest::pending).toList();
    }

    public List<@NonNull AdditionalReceiptInfo> infos() {
        return requestedInfos().stream().map(AdditionalReceiptInfoRequest::toAdditionalReceiptInfo).toList();
    }

    /**
     * Builds, via ReceiptMutation.withTotal, an operator whose sum update sets sales to a new
     * ItemTotal of the given total price and product quantity.
     */
    public static UnaryOperator<@NonNull ReceiptResult> overrideSum(Decimal total, Decimal productQuantity) {
        return ReceiptMutation.withTotal(sum -> sum.withSales(new ItemTotal(new PriceSum(total), productQuantity)));
    }

    public static QueryProcess startFor(
            ReceiptResult receipt,
            OffsetDateTime time,
            List<@NonNull AdditionalReceiptInfoType> additionalInfoTypes
    ) {
        return new QueryProcess(additionalInfoTypes.stream()
                .filter(type -> type.cashierInputRequestedBy(time, receipt))
                .sorted(Comparator.comparing(AdditionalReceiptInfoType::reference))
                .map(AdditionalReceiptInfoRequest::new)
                .toList()
        ).answer(receipt.additionalInfos().stream().collect(Collectors.toMap(
                AdditionalReceiptInfo::type,
                AdditionalReceiptInfo::info,
                (first, second) -> second
        )));
    }

}
