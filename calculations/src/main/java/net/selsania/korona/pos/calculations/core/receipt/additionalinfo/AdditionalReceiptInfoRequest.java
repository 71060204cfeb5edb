/*
 * Pairs an additional-info type with the cashier's answer, which the one-argument constructor
 * starts as an empty string. Each with-method returns a new request and leaves this one unchanged.
 */
package net.selsania.korona.pos.calculations.core.receipt.additionalinfo;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core._internal.MathShim;

public record AdditionalReceiptInfoRequest(
        AdditionalReceiptInfoType type,
        String answer
) implements Serializable {

    public AdditionalReceiptInfoRequest {
        Objects.requireNonNull(type);
        Objects.requireNonNull(answer);
    }

    public AdditionalReceiptInfoRequest(AdditionalReceiptInfoType type) {
        this(type, "");
    }

    /**
     * Only a required type with a blank answer counts as pending, and a whitespace-only answer
     * counts as blank.
     */
    public boolean pending() {
        return answer.isBlank() && type.required();
    }

    public AdditionalReceiptInfo toAdditionalReceiptInfo() {
        return new AdditionalReceiptInfo(type.reference(), answer);
    }

    public AdditionalReceiptInfoRequest withAnswer(String newAnswer) {
        return new AdditionalReceiptInfoRequest(type, newAnswer);
    }

    /**
     * Picks the answer from the type's options. The index is passed to MathShim.clamp with the
     * bounds 0 and options size minus one.
     */
    public AdditionalReceiptInfoRequest withAnswerOptionAt(int index) {
        final var limitedIndex = MathShim.clamp(index, 0, type.options().size() - 1);

        return new AdditionalReceiptInfoRequest(type, type.options().get(limitedIndex));
    }

}
