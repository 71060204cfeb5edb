/*
 * Receipt item for one voucher booking. It holds its identifier, definition, amount, optional
 * sector, transaction time and discounting settings, and every component is checked for null at
 * construction. Its sector is held apart from the definition's own optional sector.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.time.OffsetDateTime;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record VoucherTransaction(Object identifier, VoucherDefinition voucherDefinition, Decimal amount, Maybe<@NonNull Sector> sector, OffsetDateTime transactionTime, Discounting discounting) implements ReceiptItem {

    public VoucherTransaction {
        Objects.requireNonNull(identifier);
        Objects.requireNonNull(voucherDefinition);
        Objects.requireNonNull(amount);
        Objects.requireNonNull(sector);
        Objects.requireNonNull(transactionTime);
        Objects.requireNonNull(discounting);
    }

}
