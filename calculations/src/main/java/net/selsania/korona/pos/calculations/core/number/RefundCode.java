package net.selsania.korona.pos.calculations.core.number;

import java.io.Serializable;

import net.selsania.korona.pos.calculations.core._internal.MathShim;
import net.selsania.korona.pos.utils.money.Decimal;

/// @spec
/// Refund code identifying a fixed monetary value.
///
/// The code consists of the prefix [#PREFIX], a six-digit counter, the price in cents as four digits
/// and a check digit calculated like [Gtin].
public record RefundCode(
    int counter,
    int centPrice
) implements Serializable {
  public static final String PREFIX = "27";

  public RefundCode {
    // Values out of range are clamped instead of rejected, so a counter of 1234567 becomes 999999.
    counter = MathShim.clamp(counter, 0, 999999);
    centPrice = MathShim.clamp(centPrice, 0, 9999);
  }

  public RefundCode(int counter, Decimal price) {
    this(counter, price.movePointRight(2).intValue());
  }

  public Decimal price() {
    return Decimal.valueOf(centPrice, 2);
  }

  @Override
  public String toString() {
    // Adding 10^10 zero-pads to ten digits: counter 42 and 150 cents give "0000420150", then
    // "270000420150" plus a check digit.
    return (PREFIX
        + String.valueOf(10_000_000_000L + (long) counter * 10_000 + centPrice).substring(1)
    ).transform(code -> code + Gtin.sumCheckDigitOf(code, 12));
  }
}
