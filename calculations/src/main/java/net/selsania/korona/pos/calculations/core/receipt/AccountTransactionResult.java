/*
 * Wraps an account transaction as a receipt item result and passes its identifier and amount
 * through; its total uses the amount as price with quantity one.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.util.Objects;

import net.selsania.korona.pos.utils.money.Decimal;

public record AccountTransactionResult(
    AccountTransaction base
) implements ReceiptItemResult {
  public AccountTransactionResult {
    Objects.requireNonNull(base);
  }

  public Decimal amount() {
    return base.amount();
  }

  @Override
  public Object identifier() {
    return base.identifier();
  }

  @Override
  public ItemTotal total() {
    return new ItemTotal(new PriceSum(amount()), Decimal.ONE);
  }
}
