/*
 * Models a status-information message that carries many payment details, each bound to a
 * KnownBitmap constant, plus a TLV container; the typed getters and setters each read or write one
 * field. Date and time are kept in two fields but exposed as one calendar through inherited
 * helpers. The trace number is the one value split across storage: a short value sits in its
 * bitmap field, while a longer one moves into the TLV container under TAG_1F2B and leaves a
 * placeholder in the bitmap field, so its setter and getter must be used as a pair. Instances come
 * from one lazily built factory.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.math.BigInteger;
import java.util.GregorianCalendar;

import org.jspecify.annotations.Nullable;

public final class StateInfoMessage extends KnownMessage implements TlvMessage {

  private final AutoField<AdditionalEcData> additionalEcData = field(KnownBitmap.BMP_92);
  private final AutoField<byte[]> additionalText = field(KnownBitmap.BMP_3C);
  private final AutoField<byte[]> aid = field(KnownBitmap.BMP_3B);
  private final AutoField<byte[]> aIdParameter = field(KnownBitmap.BMP_BA);
  private final AutoField<BigInteger> amount = field(KnownBitmap.BMP_04);
  private final AutoField<Integer> asResultCode = field(KnownBitmap.BMP_A0);
  private final AutoField<String> blockedCommodityGoups = field(KnownBitmap.BMP_4C);
  private final AutoField<String> cardName = field(KnownBitmap.BMP_8B);
  private final AutoField<Cardtype> cardType = field(KnownBitmap.BMP_8A);
  private final AutoField<CurrencyCode> currencyCode = field(KnownBitmap.BMP_49);
  private final AutoField<GregorianCalendar> date = field(KnownBitmap.BMP_0D);
  private final AutoField<byte[]> efInfo = field(KnownBitmap.BMP_AF);
  private final AutoField<String> expirationDate = field(KnownBitmap.BMP_0E);
  private final AutoField<GeldkartePaymentData> geldkartePaymentData = field(KnownBitmap.BMP_9A);
  private final AutoField<Integer> nativeCardId = field(KnownBitmap.BMP_8C);
  private final AutoField<String> originalTraceNumber = field(KnownBitmap.BMP_37);
  private final AutoField<String> pan = field(KnownBitmap.BMP_22);
  private final AutoField<String> receiptNumber = field(KnownBitmap.BMP_87);
  private final AutoField<ErrorCode> resultCode = field(KnownBitmap.BMP_27);
  private final AutoField<String> salesNumber = field(KnownBitmap.BMP_88);
  private final AutoField<String> sequenceNumber = field(KnownBitmap.BMP_17);
  private final AutoField<SingleAmounts> singleAmounts = field(KnownBitmap.BMP_60);
  /**
   * BMP_19 is paired with StateInfoStatusbyte's own field format, so this byte is read and written
   * as a StateInfoStatusbyte record.
   */
  private final AutoField<StateInfoStatusbyte> statusByte = field(KnownBitmap.BMP_19.as(StateInfoStatusbyte.getFieldFormat()));
  private final AutoField<String> terminalId = field(KnownBitmap.BMP_29);
  private final AutoField<GregorianCalendar> time = field(KnownBitmap.BMP_0C);
  /**
   * Container returned by getTlv; besides any tags callers set through it, setTraceNumber uses it
   * to hold trace numbers longer than six characters.
   */
  private final ContainerAutoField tlv = tlvField();
  /**
   * Holds the trace number itself only when it is at most six characters long; otherwise it holds
   * the placeholder "000000" and the real value is under TAG_1F2B.
   */
  private final AutoField<String> traceNumber = field(KnownBitmap.BMP_0B);
  private final AutoField<String> vuNumber = field(KnownBitmap.BMP_2A);

  protected StateInfoMessage(final Factory<?> factory) {
    super(factory);
  }

  public @Nullable AdditionalEcData getAdditionalEcData() {
    return additionalEcData.get();
  }

  public byte @Nullable [] getAdditionalText() {
    return additionalText.get();
  }

  public byte @Nullable[] getAid() {
    return aid.get();
  }

  public byte @Nullable[] getaIdParameter() {
    return aIdParameter.get();
  }

  public @Nullable BigInteger getAmount() {
    return amount.get();
  }

  public @Nullable Integer getAsResultCode() {
    return asResultCode.get();
  }

  public @Nullable String getBlockedCommodityGoups() {
    return blockedCommodityGoups.get();
  }

  public @Nullable String getCardName() {
    return cardName.get();
  }

  public @Nullable Cardtype getCardType() {
    return cardType.get();
  }

  public @Nullable CurrencyCode getCurrencyCode() {
    return currencyCode.get();
  }

  /**
   * Reads the separate date and time fields through an inherited helper and returns them as one
   * GregorianCalendar.
   */
  public @Nullable GregorianCalendar getDateTime() {
    return getDateTime(date, time);
  }

  public byte @Nullable[] getEfInfo() {
    return efInfo.get();
  }

  public @Nullable String getExpirationDate() {
    return expirationDate.get();
  }

  public @Nullable GeldkartePaymentData getGeldkartePaymentData() {
    return geldkartePaymentData.get();
  }

  public @Nullable Integer getNativeCardId() {
    return nativeCardId.get();
  }

  public @Nullable String getOriginalTraceNumber() {
    return originalTraceNumber.get();
  }

  public @Nullable String getPan() {
    return pan.get();
  }

  public @Nullable String getReceiptNumber() {
    return receiptNumber.get();
  }

  public @Nullable ErrorCode getResultCode() {
    return resultCode.get();
  }

  public @Nullable String getSalesNumber() {
    return salesNumber.get();
  }

  public @Nullable String getSequenceNumber() {
    return sequenceNumber.get();
  }

  public @Nullable SingleAmounts getSingleAmounts() {
    return singleAmounts.get();
  }

  public @Nullable StateInfoStatusbyte getStatusByte() {
    return statusByte.get();
  }

  public @Nullable String getTerminalId() {
    return terminalId.get();
  }

  @Override
  public AutoContainer getTlv() {
    return tlv;
  }

  /**
   * The placeholder "000000" means the real number was too long and is stored under TAG_1F2B, so
   * that tag's value is returned instead; any other value, null included, is returned as stored.
   * Example: after setTraceNumber("1234567") the field holds "000000" and this returns "1234567".
   */
  public @Nullable String getTraceNumber() {
    final @Nullable String ret = traceNumber.get();
    return "000000".equals(ret) ? tlv.get(KnownTag.TAG_1F2B) : ret;
  }

  public @Nullable String getVuNumber() {
    return vuNumber.get();
  }

  public void setAdditionalEcData(final AdditionalEcData value) {
    additionalEcData.set(value);
  }

  public void setAdditionalText(final byte[] value) {
    additionalText.set(value);
  }

  public void setAid(final byte[] value) {
    aid.set(value);
  }

  public void setaIdParameter(final byte[] value) {
    aIdParameter.set(value);
  }

  public void setAmount(final BigInteger value) {
    amount.set(value);
  }

  public void setAsResultCode(final Integer value) {
    asResultCode.set(value);
  }

  public void setBlockedCommodityGoups(final String value) {
    blockedCommodityGoups.set(value);
  }

  public void setCardName(final String value) {
    cardName.set(value);
  }

  public void setCardType(final Cardtype value) {
    cardType.set(value);
  }

  public void setCurrencyCode(final CurrencyCode value) {
    currencyCode.set(value);
  }

  /**
   * Hands the calendar to the inherited helper, which writes the date and time fields that
   * getDateTime reads back.
   */
  public void setDateTime(final GregorianCalendar value) {
    setDateTime(date, time, value);
  }

  public void setEfInfo(final byte[] value) {
    efInfo.set(value);
  }

  public void setExpirationDate(final String value) {
    expirationDate.set(value);
  }

  public void setGeldkartePaymentData(final GeldkartePaymentData value) {
    geldkartePaymentData.set(value);
  }

  public void setNativeCardId(final Integer value) {
    nativeCardId.set(value);
  }

  public void setOriginalTraceNumber(final String value) {
    originalTraceNumber.set(value);
  }

  public void setPan(final String value) {
    pan.set(value);
  }

  public void setReceiptNumber(final String value) {
    receiptNumber.set(value);
  }

  public void setResultCode(final ErrorCode value) {
    resultCode.set(value);
  }

  public void setSalesNumber(final String value) {
    salesNumber.set(value);
  }

  public void setSequenceNumber(final String value) {
    sequenceNumber.set(value);
  }

  public void setSingleAmounts(final SingleAmounts value) {
    singleAmounts.set(value);
  }

  public void setStatusByte(final StateInfoStatusbyte value) {
    statusByte.set(value);
  }

  public void setTerminalId(final String value) {
    terminalId.set(value);
  }

  /**
   * A value over six characters goes to TAG_1F2B, and "000000" is left in the bitmap field. A
   * shorter value or null clears TAG_1F2B, so the container carries no leftover long number.
   * Example: "1234567" has length 7, so TAG_1F2B = "1234567" and the field = "000000"; "4711" has
   * length 4, so TAG_1F2B is cleared and the field = "4711".
   */
  public void setTraceNumber(final @Nullable String value) {
    if (value != null && value.length() > 6) {
      tlv.set(KnownTag.TAG_1F2B, value);
      traceNumber.set("000000");
    }
    else {
      tlv.set(KnownTag.TAG_1F2B, null);
      traceNumber.set(value);
    }
  }

  public void setVuNumber(@Nullable final String value) {
    vuNumber.set(value);
  }


  /**
   * Holder class: FACTORY is built when getFactory first touches Lazy, so it exists once and only
   * after it is needed.
   */
  private static final class Lazy {
    public static final Factory<StateInfoMessage> FACTORY = new Factory<StateInfoMessage>(InstructionClass.WRITE, 0x0F) {
      @Override public StateInfoMessage create() {
        return new StateInfoMessage(this);
      }
    };
  }

  public static Factory<StateInfoMessage> getFactory() {
    return Lazy.FACTORY;
  }

}
