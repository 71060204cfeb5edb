/*
 * Wraps one status byte in an immutable record whose only interpreted content is a payment type
 * that spans the whole byte. withPaymentType and map return new records and leave this one
 * unchanged. A lazily built field format lets message fields decode bytes into this type.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;

import net.selsania.korona.pos.zvt.messages.ByteBitSet;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public record StateInfoStatusbyte(int value) implements ByteBitSet {
  public enum PaymentType {
    CARD_VALIDATION_SUCCESS_BUT_NO_AUTHORIZAION(0x50),
    OFFLINE(0x40),
    ONLINE(0x60),
    PIN(0x70);

    private final int value;

    private PaymentType(final int value) {
      this.value = value;
    }

    public int value() {
      return value;
    }

    /**
     * Scans the constants in declaration order and returns null when none matches, e.g. 0x55 or
     * 0x00.
     */
    public static PaymentType findByValue(final int value) {
      return Arrays.stream(values()).filter(item -> item.value() == value).findFirst().orElse(null);
    }

  }

  /**
   * Built from 0xFF, so the mask spans all eight bits and the payment type is the whole byte
   * value.
   */
  private static final ByteMask PAYMENT_TYP = ByteBitSet.mask(0xFF);

  private static final class Lazy {
    public static final FieldFormat<StateInfoStatusbyte> FIELD_FORMAT = ByteBitSet.createFieldFormat(StateInfoStatusbyte::new);
  }

  public StateInfoStatusbyte() {
    this(0);
  }

  public PaymentType getPaymentType() {
    return PaymentType.findByValue(PAYMENT_TYP.get(value));
  }

  public StateInfoStatusbyte withPaymentType(final PaymentType newValue) {
    return map(PAYMENT_TYP.set(newValue.value()));
  }

  @Override
  public StateInfoStatusbyte map(final IntUnaryOperator mapping) {
    // No range check: the mapped int is stored as it is.
    return new StateInfoStatusbyte(mapping.applyAsInt(value));
  }

  @Override
  public String toString() {
    return ByteBitSet.toString(value);
  }

  public static StateInfoStatusbyte create() {
    return new StateInfoStatusbyte();
  }

  public static FieldFormat<StateInfoStatusbyte> getFieldFormat() {
    return Lazy.FIELD_FORMAT;
  }
}
