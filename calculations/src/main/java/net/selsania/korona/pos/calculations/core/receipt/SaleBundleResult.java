/*
 * Holds the calculated state of a sale bundle: its input, one SaleResult per contained sale, and
 * the bundle total. It provides list and stream views over the sales, conversion back into an
 * input bundle, and the construction of a return bundle with proportionally fixed discounts and
 * taxes.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.math.MathContext;
import java.time.OffsetDateTime;
import java.util.AbstractList;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.stream.Stream;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.receipt.discount.Discounting;
import net.selsania.korona.pos.calculations.core.receipt.promotion.BonusItemPromotion;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record SaleBundleResult(
        SaleBundle base, SaleResult sale,
        List<@NonNull SaleResult> additionalSales,
        ItemTotal total
) implements ReceiptItemResult {
    public SaleBundleResult {
        Objects.requireNonNull(base);
        Objects.requireNonNull(sale);
        additionalSales = List.copyOf(additionalSales);
        Objects.requireNonNull(total);
    }

    /**
     * Builds initial results before any calculation: each sale gets the bundle quantity as its
     * parent quantity, and the total starts at zero until the calculation fills it in.
     */
    public SaleBundleResult(SaleBundle base, Pos pos
    ) {
        this(base,
                new SaleResult(base.sale(), base.quantity(), pos),
                base.additionalSales().stream().map(sale -> new SaleResult(sale, base.quantity(), pos)).toList(),
                ItemTotal.ZERO
        );
    }

    public Discounting.Discountable discounting() {
        return base.discounting();
    }

    @Override
    public Object identifier() {
        return base.identifier();
    }

    public Decimal quantity() {
        return base.quantity();
    }

    /**
     * Returns a read-only random-access view over the main sale at index 0 followed by the
     * additional sales, without copying. For example, with two additional sales the size is 3, and
     * get(2) is additionalSales[1].
     */
    public List<@NonNull SaleResult> sales() {
        final class SalesList extends AbstractList<@NonNull SaleResult> implements RandomAccess {

            @Override
            public @NonNull SaleResult get(int index) {
                Objects.checkIndex(index, size());
                return index == 0 ? sale : additionalSales.get(index - 1);
            }

            @Override
            public int size() {
                return 1 + additionalSales.size();
            }

            @Override
            public Stream<@NonNull SaleResult> stream() {
                return Stream.concat(Stream.of(sale), additionalSales.stream());
            }
        }
        return new SalesList();
    }

    /**
     * Divides the bundle's total price by the bundle quantity, not by the individual sale
     * quantities.
     */
    public PriceSum unitPrice() {
        return total.price().unitPricePer(quantity());
    }

    /**
     * Bundles created for a bonus item use the promotion itself as identifier, which is how it is
     * recognized here.
     */
    public Maybe<@NonNull BonusItemPromotion> bonusItemPromotion() {
        return identifier() instanceof BonusItemPromotion promotion
                ? Maybe.of(promotion)
                : Maybe.empty();
    }

    /**
     * The bundle counts as discountable if at least one contained sale is.
     */
    public boolean discountable() {
        return sale.discountable() ||
                additionalSales.stream().anyMatch(SaleResult::discountable);
    }

    /**
     * The share being returned is returnQuantity divided by the bundle quantity at DECIMAL128
     * precision. For example, returning 1 of 4 gives 0.25, so each sale's fixed discounts and
     * taxes are a quarter of its total, negated, and the new bundle quantity is -1.
     */
    public SaleBundle returned(Object newIdentifier, Decimal returnQuantity, OffsetDateTime newBookingTime) {
        final var multiplier = returnQuantity.divide(quantity(), MathContext.DECIMAL128);

        return new SaleBundle(
                newIdentifier,
                returnQuantity.negate(),
                sale.returned(newIdentifier, multiplier, newBookingTime),
                additionalSales.stream().map(additionalSale -> additionalSale.returned(newIdentifier, multiplier, newBookingTime)).toList(),
                new Discounting.Discountable()
        );
    }

    /**
     * Rebuilds an input bundle from the results, so calculated per-sale state such as resolved
     * base prices carries into the next calculation while identifier, quantity and discounting
     * stay.
     */
    SaleBundle applyToBase() {
        return new SaleBundle(
                identifier(),
                quantity(),
                this.sale.applyToBase(),
                this.additionalSales.stream().map(SaleResult::applyToBase).toList(),
                discounting()
        );
    }
}
