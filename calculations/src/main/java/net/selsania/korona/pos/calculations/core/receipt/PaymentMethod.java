/*
 * Holds a payment method's master data: reference, currency, a clampable sum limit, receipt info
 * texts and how many receipt copies to print.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import static java.util.Objects.requireNonNull;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import net.selsania.korona.pos.calculations.core.Limit;
import net.selsania.korona.pos.calculations.core.masterdata.PaymentMethodReference;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record PaymentMethod(
		PaymentMethodReference reference,
		Currency currency,
		Limit.Clampable<@NonNull Decimal> sumLimit,
		Collection<InfoText.@NonNull Defined> receiptInfoTexts,
		int receiptPrintCopies) implements MasterDataObject<PaymentMethodReference>, Serializable {

	public PaymentMethod {
		requireNonNull(reference);
		requireNonNull(currency);
		requireNonNull(sumLimit);
		// Copies the texts into an immutable Set; Set.copyOf throws on a null collection or null
		// element and collapses duplicates.
		receiptInfoTexts = Set.copyOf(receiptInfoTexts);
	}
}
