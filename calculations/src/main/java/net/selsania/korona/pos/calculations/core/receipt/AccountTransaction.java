package net.selsania.korona.pos.calculations.core.receipt;

import java.util.Objects;

import net.selsania.korona.pos.utils.money.Decimal;

/// @spec
/// Transaction of an arbitrary monetary amount on an account, e.g. a cash payment in or out.
public record AccountTransaction(
    Object identifier,
    Decimal amount
) implements ReceiptItem {
  /**
   * Both fields are required. The amount has no sign or range check here.
   */
  public AccountTransaction {
    Objects.requireNonNull(identifier);
    Objects.requireNonNull(amount);
  }
}
