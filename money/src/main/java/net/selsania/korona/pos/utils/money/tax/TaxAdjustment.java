/*
 * Holds a tax effect split into a net part and a gross part, where usually only one is non-zero.
 * taxAmount() gives the size of the tax, and value() gives its signed effect on the price.
 */
package net.selsania.korona.pos.utils.money.tax;

import java.util.Objects;
import java.util.function.BinaryOperator;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record TaxAdjustment(Decimal net, Decimal gross) implements Arithmetic<@NonNull TaxAdjustment> {
    /**
     * Shared zero instance for starting sums.
     */
    public static final TaxAdjustment ZERO = new TaxAdjustment(Decimal.ZERO, Decimal.ZERO);

    public TaxAdjustment {
        Objects.requireNonNull(net);
        Objects.requireNonNull(gross);
    }

    @Override
    public TaxAdjustment apply(UnaryOperator<@NonNull Decimal> operation) {
        return new TaxAdjustment(operation.apply(net), operation.apply(gross));
    }

    public boolean isZero() {
        return net.signum() == 0 && gross.signum() == 0;
    }

    @Override
    public TaxAdjustment merge(TaxAdjustment other, BinaryOperator<@NonNull Decimal> operation) {
        return new TaxAdjustment(operation.apply(net, other.net), operation.apply(gross, other.gross));
    }

    /**
     * With only one side set, that side is the tax amount; with both set, they are added.
     */
    public Decimal taxAmount() {
        if (net.signum() == 0) {
            return gross;
        } else if (gross.signum() == 0) {
            return net;
        } else {
            return gross.add(net);
        }
    }

    /**
     * Gross tax adds to the price, and net tax counts against it: net 1.60 alone gives -1.60, and
     * net 1 with gross 3 gives 2.
     */
    public Decimal value() {
        if (net.signum() == 0) {
            return gross;
        } else if (gross.signum() == 0) {
            return net.negate();
        } else {
            return gross.subtract(net);
        }
    }

    public static TaxAdjustment withGross(Decimal gross) {
        return new TaxAdjustment(Decimal.ZERO, gross);
    }

    public static TaxAdjustment withNet(Decimal net) {
        return new TaxAdjustment(net, Decimal.ZERO);
    }
}
