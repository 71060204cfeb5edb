/*
 * Models the EXEC message with code 0x0c as KnownBitmap-backed fields plus a TLV container. Every
 * getter and setter delegates to its AutoField, so all values live in those fields. It reuses
 * AuthorizationStatusbyte for BMP 0x19 and shares several field layouts with AuthorizationMessage.
 * Instances come from the factory, which passes itself to the constructor.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.math.BigInteger;

public final class BookTipMessage extends KnownMessage implements TlvMessage {
  private static final class Lazy {
    /**
     * Created on the first getFactory call through the Lazy holder. Each create returns a new
     * message.
     */
    public static final Factory<BookTipMessage> FACTORY = new Factory<>(InstructionClass.EXEC, 0x0c) {
      @Override
      public BookTipMessage create() {
        return new BookTipMessage(this);
      }
    };
  }

  /**
   * Byte-array field read and written through getAid and setAid, which do no copying of their own.
   */
  private final AutoField<byte[]> aid = field(KnownBitmap.BMP_3B);
  private final AutoField<BigInteger> amount = field(KnownBitmap.BMP_04);
  private final AutoField<String> cardNumber = field(KnownBitmap.BMP_22);
  private final AutoField<CurrencyCode> currencyCode = field(KnownBitmap.BMP_49);
  private final AutoField<String> expirationDate = field(KnownBitmap.BMP_0E);
  private final AutoField<String> receiptNumber = field(KnownBitmap.BMP_87);
  /**
   * As in AuthorizationMessage, BMP 0x19 is read with AuthorizationStatusbyte's format through
   * as(...).
   */
  private final AutoField<AuthorizationStatusbyte> statusbyte = field(KnownBitmap.BMP_19.as(AuthorizationStatusbyte.getFieldFormat()));
  /**
   * The container field that getTlv returns live.
   */
  private final ContainerAutoField tlv = tlvField();
  private final AutoField<String> track1Data = field(KnownBitmap.BMP_2D);
  private final AutoField<String> track2Data = field(KnownBitmap.BMP_23);
  private final AutoField<String> track3Data = field(KnownBitmap.BMP_24);

  protected BookTipMessage(Factory<?> factory) {
    super(factory);
  }

  /**
   * BMP 3B
   */
  public byte[] getAid() {
    return aid.get();
  }

  /**
   * BMP 04
   */
  public BigInteger getAmount() {
    return amount.get();
  }

  /**
   * BMP 22
   */
  public String getCardNumber() {
    return cardNumber.get();
  }

  /**
   * BMP 49
   */
  public CurrencyCode getCurrencyCode() {
    return currencyCode.get();
  }

  /**
   * BMP 0E
   */
  public String getExpirationDate() {
    return expirationDate.get();
  }

  /**
   * BMP 87
   */
  public String getReceiptNumber() {
    return receiptNumber.get();
  }

  /**
   * BMP 19
   */
  public AuthorizationStatusbyte getStatusbyte() {
    // Returns an immutable record. To change it, build a new value with its with* methods and call
    // setStatusbyte.
    return statusbyte.get();
  }

  /**
   * Edits through the returned container change this message directly, without a setter.
   */
  @Override
  public AutoContainer getTlv() {
    return tlv;
  }

  /**
   * BMP 2D
   */
  public String getTrack1Data() {
    return track1Data.get();
  }

  /**
   * BMP 23
   */
  public String getTrack2Data() {
    return track2Data.get();
  }

  /**
   * BMP 24
   */
  public String getTrack3Data() {
    return track3Data.get();
  }

  /**
   * BMP 3B
   */
  public void setAid(byte[] value) {
    aid.set(value);
  }

  /**
   * BMP 04
   */
  public void setAmount(BigInteger value) {
    amount.set(value);
  }

  /**
   * BMP 22
   */
  public void setCardNumber(String value) {
    cardNumber.set(value);
  }

  /**
   * BMP 49
   */
  public void setCurrencyCode(CurrencyCode value) {
    currencyCode.set(value);
  }

  /**
   * BMP 0E
   */
  public void setExpirationDate(String value) {
    expirationDate.set(value);
  }

  /**
   * BMP 87
   */
  public void setReceiptNumber(String value) {
    receiptNumber.set(value);
  }

  /**
   * BMP 19
   */
  public void setStatusbyte(AuthorizationStatusbyte value) {
    statusbyte.set(value);
  }

  /**
   * BMP 2D
   */
  public void setTrack1Data(String value) {
    track1Data.set(value);
  }

  /**
   * BMP 23
   */
  public void setTrack2Data(String value) {
    track2Data.set(value);
  }

  /**
   * BMP 24
   */
  public void setTrack3Data(String value) {
    track3Data.set(value);
  }

  /**
   * Callers build instances through this factory rather than through the protected constructor.
   */
  public static Factory<BookTipMessage> getFactory() {
    return Lazy.FACTORY;
  }
}
