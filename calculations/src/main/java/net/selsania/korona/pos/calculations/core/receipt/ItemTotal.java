/*
 * Total of a receipt item as a price sum plus a quantity, with arithmetic applied to both parts.
 * apply maps one operation over the price sum and the quantity alike. merge combines two totals
 * part by part, so adding totals with quantities 1 and 2 gives quantity 3. validate checks only
 * the price, never the quantity.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.BinaryOperator;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.utils.money.Arithmetic;
import net.selsania.korona.pos.utils.money.Decimal;

import org.jspecify.annotations.NonNull;

public record ItemTotal(
    PriceSum price,
    Decimal quantity
) implements Arithmetic<@NonNull ItemTotal>, Serializable {
  public static final ItemTotal ZERO = new ItemTotal(PriceSum.ZERO, Decimal.ZERO);

  public ItemTotal {
    Objects.requireNonNull(price);
    Objects.requireNonNull(quantity);
  }

  @Override
  public ItemTotal apply(
      UnaryOperator<@NonNull Decimal> operation
  ) {
    return new ItemTotal(price.apply(operation), operation.apply(quantity));
  }

  @Override
  public ItemTotal merge(
      ItemTotal other,
      BinaryOperator<@NonNull Decimal> operation
  ) {
    return new ItemTotal(price.merge(other.price, operation), operation.apply(quantity, other.quantity));
  }

  public boolean validate(Predicate<@NonNull Decimal> check) {
    return price.validate(check);
  }
}
