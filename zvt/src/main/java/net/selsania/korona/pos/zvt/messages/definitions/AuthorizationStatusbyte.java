/*
 * Wraps one status byte as an immutable record: a four-bit mask holds a payment type code, and two
 * single bits hold flags. Getters read through the ByteMask and ByteBit helpers. Each with* method
 * builds a new record by applying the helper's update function through map, and leaves the
 * original untouched.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.function.IntUnaryOperator;

import net.selsania.korona.pos.zvt.messages.ByteBitSet;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public record AuthorizationStatusbyte(int value) implements ByteBitSet {
  public enum PaymentType {
    AUTO(0x40),
    ELV(0x00),
    GELDKARTE(0x10),
    ONLINE_WITHOUT_PIN(0x20),
    PIN(0x30);

    private final int code;

    private PaymentType(final int code) {
      this.code = code;
    }

    public int code() {
      return code;
    }

    /**
     * Scans the five codes in order. Any other value, such as 0x50, raises
     * IllegalArgumentException, so getPaymentType throws for a byte whose masked bits match no
     * listed code.
     */
    public static PaymentType findByValue(int code) {
      for (PaymentType value : values()) {
        if (value.code() == code) {
          return value;
        }
      }
      throw new IllegalArgumentException(code + " is not a supported payment type code");
    }
  }

  private static final class Lazy {
    public static final FieldFormat<AuthorizationStatusbyte> FIELD_FORMAT = ByteBitSet.createFieldFormat(AuthorizationStatusbyte::new);
  }

  private static final ByteMask PAYMENT_TYPE = ByteBitSet.mask(0b11110000);
  private static final ByteBit PRINTER_READY = ByteBitSet.bit(2);
  private static final ByteBit USE_EXISTING_CARD_DATA = ByteBitSet.bit(1);

  /**
   * A zero byte leaves both flags false and masks to code 0x00, which getPaymentType reports as
   * ELV.
   */
  public AuthorizationStatusbyte() {
    this(0);
  }

  public PaymentType getPaymentType() {
    return PaymentType.findByValue(PAYMENT_TYPE.get(value));
  }

  public boolean isPrinterReady() {
    return PRINTER_READY.get(value);
  }

  public boolean isUseExistingCardData() {
    return USE_EXISTING_CARD_DATA.get(value);
  }

  public AuthorizationStatusbyte withPaymentType(PaymentType newValue) {
    // newValue must be non-null. Its code goes to the mask's set, which returns the operator that
    // map applies.
    return map(PAYMENT_TYPE.set(newValue.code()));
  }

  public AuthorizationStatusbyte withPrinterReady(boolean newValue) {
    return map(PRINTER_READY.set(newValue));
  }

  public AuthorizationStatusbyte withUseExistingCardData(boolean newValue) {
    return map(USE_EXISTING_CARD_DATA.set(newValue));
  }

  @Override
  public AuthorizationStatusbyte map(IntUnaryOperator mapping) {
    return new AuthorizationStatusbyte(mapping.applyAsInt(value));
  }

  @Override
  public String toString() {
    return ByteBitSet.toString(value);
  }

  public static AuthorizationStatusbyte create() {
    return new AuthorizationStatusbyte();
  }

  public static FieldFormat<AuthorizationStatusbyte> getFieldFormat() {
    return Lazy.FIELD_FORMAT;
  }
}
