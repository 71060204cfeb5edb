package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * Card number variable length format.
 * Uses mask when decoded.
 */
public final class CardNumberFieldFormat extends FieldFormat<String> {
  private static final FieldFormat<String> INSTANCE = new CardNumberFieldFormat();

  /**
   * Masked value.
   */
  private final FieldFormat<String> baseFormat = FieldFormat.createMasked(
      FieldFormat.createPackedBcdString(0, true)
  );

  private CardNumberFieldFormat() {
  }

  @Override
  public String decode(ByteBuffer buf) {
    // Decoding always goes through the masked format.
    return baseFormat.decode(buf);
  }

  @Override
  public ByteBuffer encode(String value) {
    // Encoding is unmasked and sized from the value. For example, 16 digits give 8, and 19 digits
    // are rounded up to 20 and give 10.
    final FieldFormat<String> format = FieldFormat.createPackedBcdString(
        roundUp(value.length()) / 2, true
    );
    return format.encode(value);
  }

  public static FieldFormat<String> create() {
    return INSTANCE;
  }

  private static int roundUp(int value) {
    // Odd numbers round up to the next even one, so 9 becomes 10 and 8 stays 8.
    return ((value & 1) == 0 ? value : value + 1);
  }
}
