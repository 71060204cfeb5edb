/*
 * Models an EXEC-class message with code 0x1e as typed fields, and exposes its TLV part as a live
 * container. Getters and setters read and write through AutoField objects built by the
 * KnownMessage helpers. Instances are made by the lazily built factory, which passes itself to the
 * constructor.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.math.BigInteger;
import java.util.List;

import net.selsania.korona.pos.zvt.messages.Field;

public final class AbortMessage extends KnownMessage implements TlvMessage {
  private static final class Lazy {
    /**
     * The holder class defers building the factory until getFactory first touches Lazy.
     * AuthorizationAbortMessage uses the same instruction class and code.
     */
    private static final Factory<AbortMessage> FACTORY = new Factory<>(InstructionClass.EXEC, 0x1e) {
      @Override
      public AbortMessage create() {
        return new AbortMessage(this);
      }
    };
  }

  private final IndexedAutoField<BigInteger> chargeingAmounts = field(KnownBitmap.BMP_04);
  private final AutoField<CurrencyCode> currencyCode = field(KnownBitmap.BMP_49);
  private final AutoField<String> receiptNumber = field(KnownBitmap.BMP_87);
  /**
   * Built from Field.Factory.fixed(1) and the ErrorCode format rather than from a KnownBitmap
   * entry.
   */
  private final AutoField<ErrorCode> resultCode = field(Field.Factory.fixed(1), ErrorCode.Default.getFieldFormat(), 0);
  private final ContainerAutoField tlv = tlvField();

  protected AbortMessage(Factory<?> factory) {
    super(factory);
  }

  public List<? extends BigInteger> getChargeingAmounts() {
    return chargeingAmounts.getList();
  }

  public CurrencyCode getCurrencyCode() {
    return currencyCode.get();
  }

  public String getReceiptNumber() {
    return receiptNumber.get();
  }

  public ErrorCode getResultCode() {
    return resultCode.get();
  }

  @Override
  public AutoContainer getTlv() {
    return tlv;
  }

  public void setChargeingAmounts(List<? extends BigInteger> value) {
    chargeingAmounts.setList(value);
  }

  public void setCurrencyCode(CurrencyCode value) {
    currencyCode.set(value);
  }

  public void setReceiptNumber(String value) {
    receiptNumber.set(value);
  }

  public void setResultCode(ErrorCode value) {
    resultCode.set(value);
  }

  public static Factory<AbortMessage> getFactory() {
    return Lazy.FACTORY;
  }
}
