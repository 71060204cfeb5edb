/*
 * Groups a main sale with additional sales under one identifier, quantity and bundle-level
 * discounting. The bundle quantity multiplies each sale's own bundle quantity when results are
 * built.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record SaleBundle(
        Object identifier,
        Decimal quantity,
        Sale sale, List<@NonNull Sale> additionalSales
        , Discounting.Discountable discounting
) implements ReceiptItem {

    public SaleBundle {
        Objects.requireNonNull(identifier);
        Objects.requireNonNull(quantity);
        Objects.requireNonNull(sale);
        additionalSales = List.copyOf(additionalSales);
        Objects.requireNonNull(discounting);

    }

    /**
     * Yields the main sale first, then the additional sales in list order.
     */
    public Stream<@NonNull Sale> sales() {
        return Stream.concat(Stream.of(sale), additionalSales.stream());
    }

}
