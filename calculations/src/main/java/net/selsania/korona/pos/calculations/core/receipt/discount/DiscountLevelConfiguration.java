/*
 * Supplies the numbers that OfDefault and OfReceipt resolve to; DEFAULT resolves them to 5 and 10.
 */
package net.selsania.korona.pos.calculations.core.receipt.discount;

import java.io.Serializable;

public record DiscountLevelConfiguration(
        int defaultLevel,
        int receiptLevel
) implements Serializable {

    public static final DiscountLevelConfiguration DEFAULT = new DiscountLevelConfiguration(5, 10);

}
