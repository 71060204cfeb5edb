/*
 * Sealed choice of how a receipt is taxed: Default carries nothing, while Fixed carries a given
 * list of tax payments over TaxDefinition.
 */
package net.selsania.korona.pos.calculations.core.receipt.tax;

import java.io.Serializable;
import java.util.List;

import net.selsania.korona.pos.utils.money.tax.TaxPayment;

import org.jspecify.annotations.NonNull;

public sealed interface Taxation extends Serializable {

    Default DEFAULT = new Default();

    public record Default() implements Taxation {};

    public record Fixed(
            List<@NonNull TaxPayment<@NonNull TaxDefinition>> taxPayments
    ) implements Taxation {

        public Fixed {
            // Makes an unmodifiable copy; a null list or a null payment throws.
            taxPayments = List.copyOf(taxPayments);
        }
    }
}
