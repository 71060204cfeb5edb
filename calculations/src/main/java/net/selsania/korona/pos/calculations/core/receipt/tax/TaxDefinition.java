/*
 * Resolved tax for one level with a fixed rate, produced by SalesTax.toDefinition and consumed by
 * SalesTaxList, which groups definitions by level and calls toOperation.
 */
package net.selsania.korona.pos.calculations.core.receipt.tax;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.masterdata.SalesTaxReference;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.tax.TaxExpression;

import org.jspecify.annotations.NonNull;

public record TaxDefinition(
        Object identifier,
        SalesTaxReference salesTax,
        int level,
        boolean included,
        Decimal rate
) implements Serializable {

    public TaxDefinition {
        Objects.requireNonNull(identifier);
        Objects.requireNonNull(salesTax);
        Objects.requireNonNull(rate);
    }

    /**
     * Included taxes become TaxExpression.vat and all others TaxExpression.tax; the definition
     * itself goes along as the operation's payload.
     */
    public TaxExpression.Operation<@NonNull TaxDefinition> toOperation() {
        return included ? TaxExpression.vat(rate, this) : TaxExpression.tax(rate, this);
    }

}
