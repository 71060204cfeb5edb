/*
 * Models the EXEC message with code 0x01 as a set of KnownBitmap-backed fields plus a TLV
 * container. Each getter and setter delegates straight to its AutoField, so the values live in the
 * fields the KnownMessage helpers create during construction. New instances come from the factory,
 * which passes itself to the constructor.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.math.BigInteger;

public final class AuthorizationMessage extends KnownMessage implements TlvMessage {
  private static final class Lazy {
    /**
     * Built only when getFactory first loads the Lazy holder. Each create call returns a new
     * message.
     */
    public static final Factory<AuthorizationMessage> FACTORY = new Factory<>(InstructionClass.EXEC, 0x01) {
      @Override
      public AuthorizationMessage create() {
        return new AuthorizationMessage(this);
      }
    };
  }

  /**
   * Field initializers run in declaration order before the constructor body. Each field is built
   * through field(...) on the KnownMessage base with its bitmap entry.
   */
  private final AutoField<byte[]> additionalData = field(KnownBitmap.BMP_3C);
  private final AutoField<BigInteger> amount = field(KnownBitmap.BMP_04);
  private final AutoField<String> cardNumber = field(KnownBitmap.BMP_22);
  private final AutoField<Cardtype> cardType = field(KnownBitmap.BMP_8A);
  private final AutoField<String> cardValidationCode = field(KnownBitmap.BMP_3A);
  private final AutoField<CurrencyCode> currencyCode = field(KnownBitmap.BMP_49);
  private final AutoField<String> expirationDate = field(KnownBitmap.BMP_0E);
  private final AutoField<Integer> gasPumpNumber = field(KnownBitmap.BMP_05);
  private final AutoField<Integer> maxStateInfos = field(KnownBitmap.BMP_02);
  /**
   * BMP 0x19 is taken with AuthorizationStatusbyte's format through as(...), so the field's type
   * is AuthorizationStatusbyte.
   */
  private final AutoField<AuthorizationStatusbyte> statusbyte = field(KnownBitmap.BMP_19.as(AuthorizationStatusbyte.getFieldFormat()));
  private final AutoField<Integer> timeout = field(KnownBitmap.BMP_01);
  /**
   * tlvField yields a ContainerAutoField, one of the two permitted AutoContainer implementations,
   * and getTlv hands it out directly.
   */
  private final ContainerAutoField tlv = tlvField();
  private final AutoField<String> track1Data = field(KnownBitmap.BMP_2D);
  private final AutoField<String> track2Data = field(KnownBitmap.BMP_23);
  private final AutoField<String> track3Data = field(KnownBitmap.BMP_24);

  protected AuthorizationMessage(Factory<?> factory) {
    super(factory);
  }

  /**
   * BMP 0x3C
   */
  public AutoField<byte[]> getAdditionalData() {
    // Hands out the AutoField itself rather than its value, so a caller reads it with get() and
    // may write it with set() directly.
    return additionalData;
  }

  /**
   * BMP 0x04
   */
  public BigInteger getAmount() {
    return amount.get();
  }

  /**
   * BMP 0x22
   */
  public String getCardNumber() {
    return cardNumber.get();
  }

  /**
   * BMP 0x8A
   */
  public Cardtype getCardType() {
    return cardType.get();
  }

  /**
   * BMP 0x3A
   */
  public String getCardValidationCode() {
    return cardValidationCode.get();
  }

  /**
   * BMP 0x49
   */
  public CurrencyCode getCurrencyCode() {
    return currencyCode.get();
  }

  /**
   * BMP 0x0E
   */
  public String getExpirationDate() {
    return expirationDate.get();
  }

  /**
   * BMP 0x05
   */
  public Integer getGasPumpNumber() {
    return gasPumpNumber.get();
  }

  /**
   * BMP 0x02
   */
  public Integer getMaxStateInfos() {
    return maxStateInfos.get();
  }

  /**
   * BMP byte 19
   */
  public AuthorizationStatusbyte getStatusbyte() {
    // The record is immutable. To change a bit, build a new value with its with* methods and pass
    // that value to setStatusbyte.
    return statusbyte.get();
  }

  /**
   * BMP 0x01
   */
  public Integer getTimeout() {
    return timeout.get();
  }

  /**
   * Returns the live container, so edits through it change this message's TLV data without a
   * setter.
   */
  @Override
  public AutoContainer getTlv() {
    return tlv;
  }

  /**
   * BMP 0x2D
   */
  public String getTrack1Data() {
    return track1Data.get();
  }

  /**
   * BMP 0x23
   */
  public String getTrack2Data() {
    return track2Data.get();
  }

  /**
   * BMP 0x24
   */
  public String getTrack3Data() {
    return track3Data.get();
  }

  /**
   * BMP 0x3C
   */
  public void setAdditionalData(byte[] value) {
    additionalData.set(value);
  }

  /**
   * BMP 0x04
   */
  public void setAmount(BigInteger value) {
    amount.set(value);
  }

  /**
   * BMP 0x22
   */
  public void setCardNumber(String value) {
    cardNumber.set(value);
  }

  /**
   * BMP 0x8A
   */
  public void setCardType(Cardtype value) {
    cardType.set(value);
  }

  /**
   * BMP 0x3A
   */
  public void setCardValidationCode(String value) {
    cardValidationCode.set(value);
  }

  /**
   * BMP 0x49
   */
  public void setCurrencyCode(CurrencyCode value) {
    currencyCode.set(value);
  }

  /**
   * BMP 0x0E
   */
  public void setExpirationDate(String value) {
    expirationDate.set(value);
  }

  /**
   * BMP 0x05
   */
  public void setGasPumpNumber(Integer value) {
    gasPumpNumber.set(value);
  }

  /**
   * BMP 0x02
   */
  public void setMaxStateInfos(Integer value) {
    maxStateInfos.set(value);
  }

  /**
   * BMP byte 19
   */
  public void setStatusbyte(AuthorizationStatusbyte value) {
    statusbyte.set(value);
  }

  /**
   * BMP 0x01
   */
  public void setTimeout(Integer value) {
    timeout.set(value);
  }

  /**
   * BMP 0x2D
   */
  public void setTrack1Data(String value) {
    track1Data.set(value);
  }

  /**
   * BMP 0x23
   */
  public void setTrack2Data(String value) {
    track2Data.set(value);
  }

  /**
   * BMP 0x24
   */
  public void setTrack3Data(String value) {
    track3Data.set(value);
  }

  /**
   * Static access point for building instances; the Lazy holder controls when the factory is
   * created.
   */
  public static Factory<AuthorizationMessage> getFactory() {
    return Lazy.FACTORY;
  }
}
