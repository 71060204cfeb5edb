/*
 * Converts between a fixed 53-byte wire block and a mutable holder of two receipt numbers and
 * seven count-and-turnover pairs. A single shared FieldFormat handles both directions. Decode cuts
 * the input into fixed-size slices with ByteBufferUtils.getSub and passes each slice to a
 * sub-format. Encode joins the sub-formats' outputs into a newly allocated buffer. Callers get
 * instances from create() or decode, fill them through the setters before encoding, and read back
 * through the getters whatever decode or a setter stored.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.ByteBufferUtils;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * Fixed 53-byte block: two 2-byte receipt numbers, then seven card types, each a 1-byte count
 * followed by a 6-byte turnover.
 */
public final class SingleAmounts {

  /**
   * Each count is filled from one byte by decode and written back as one byte by encode. The
   * setters store any int without checking it.
   */
  private int numberOfAmex;
  private int numberOfDiners;
  private int numberOfEcCard;
  private int numberOfEurocard;
  private int numberOfJcb;
  private int numberOfRemainingCards;
  private int numberOfVisa;
  /**
   * Both receipt strings stay null after create() until decode or a setter fills them. Encode
   * passes them to the receipt format as they are.
   */
  private String receiptNumberEnd;
  private String receiptNumberStart;
  /**
   * Each turnover is an unscaled BigInteger and stays null after create() until decode or a setter
   * supplies it.
   */
  private BigInteger totalTurnoverAmex;
  private BigInteger totalTurnoverDiners;
  private BigInteger totalTurnoverEcCard;
  private BigInteger totalTurnoverEurocard;
  private BigInteger totalTurnoverJcb;
  private BigInteger totalTurnoverRemainingCards;
  private BigInteger totalTurnoverVisa;

  /**
   * Instances come only from create() or from decoding; fields stay null or zero until set.
   */
  private SingleAmounts() {}

  /**
   * Holder class, so the format and its three sub-formats are built on the first getFieldFormat()
   * call.
   */
  private static final class Lazy {
    /**
     * Besides its three final sub-formats this object holds no state, so one instance serves every
     * decode and encode call.
     */
    public static final FieldFormat<SingleAmounts> FIELD_FORMAT = new FieldFormat<SingleAmounts>() {

      // Each card count occupies a single byte on the wire.
      private final FieldFormat<Integer> numberFormat = FieldFormat.createByteInt();
      // Two bytes of packed BCD give four digits per receipt number.
      private final FieldFormat<String> receiptFormat = FieldFormat.createPackedBcdString(2, true);
      // Six bytes of packed BCD give twelve digits per turnover.
      private final FieldFormat<BigInteger> turnoverFormat = FieldFormat.createPackedBcdBigInteger(6);

      @Override
      public SingleAmounts decode(final ByteBuffer buf) throws IllegalArgumentException {
        // The result starts as a blank instance, and every one of its sixteen fields is then
        // overwritten from the buffer.
        final SingleAmounts ret = SingleAmounts.create();

        // Fields are read strictly in wire order; this sequence must stay identical to the one in
        // encode, or every later field shifts.
        ret.receiptNumberStart = receiptFormat.decode(ByteBufferUtils.getSub(buf, 2));
        // Slices are taken one after another, so the receipt numbers occupy offsets 0 to 3 of the
        // block and the first card count sits at offset 4.
        ret.receiptNumberEnd = receiptFormat.decode(ByteBufferUtils.getSub(buf, 2));
        // Card entries start at offset 4 and step by 7: EC at 4, JCB at 11, Eurocard at 18, Amex
        // at 25, Visa at 32, Diners at 39 and remaining cards at 46. The last turnover ends at 53.
        ret.numberOfEcCard = numberFormat.decode(ByteBufferUtils.getSub(buf, 1));
        ret.totalTurnoverEcCard = turnoverFormat.decode(ByteBufferUtils.getSub(buf, 6));
        ret.numberOfJcb = numberFormat.decode(ByteBufferUtils.getSub(buf, 1));
        ret.totalTurnoverJcb = turnoverFormat.decode(ByteBufferUtils.getSub(buf, 6));
        ret.numberOfEurocard = numberFormat.decode(ByteBufferUtils.getSub(buf, 1));
        ret.totalTurnoverEurocard = turnoverFormat.decode(ByteBufferUtils.getSub(buf, 6));
        ret.numberOfAmex = numberFormat.decode(ByteBufferUtils.getSub(buf, 1));
        ret.totalTurnoverAmex = turnoverFormat.decode(ByteBufferUtils.getSub(buf, 6));
        ret.numberOfVisa = numberFormat.decode(ByteBufferUtils.getSub(buf, 1));
        ret.totalTurnoverVisa = turnoverFormat.decode(ByteBufferUtils.getSub(buf, 6));
        ret.numberOfDiners = numberFormat.decode(ByteBufferUtils.getSub(buf, 1));
        ret.totalTurnoverDiners = turnoverFormat.decode(ByteBufferUtils.getSub(buf, 6));
        ret.numberOfRemainingCards = numberFormat.decode(ByteBufferUtils.getSub(buf, 1));
        ret.totalTurnoverRemainingCards = turnoverFormat.decode(ByteBufferUtils.getSub(buf, 6));

        return ret;
      }

      // Writes the same order decode reads: 2 + 2 + 7 * (1 + 6) = 53 bytes in total.
      @Override
      public ByteBuffer encode(final SingleAmounts value) {
        // two receipt numbers, then seven card types with count and turnover each
        final ByteBuffer buf = ByteBuffer.allocate(2 + 2 + (7 * (1 + 6)));

        // Each put copies the remaining bytes of a sub-format's buffer. If the sub-formats
        // together produced more than 53 bytes, put would throw BufferOverflowException against
        // the fixed capacity.
        buf.put(receiptFormat.encode(value.receiptNumberStart));
        buf.put(receiptFormat.encode(value.receiptNumberEnd));
        // The card order here is EC, JCB, Eurocard, Amex, Visa, Diners, then remaining cards,
        // matching decode rather than the alphabetical order of the fields.
        buf.put(numberFormat.encode(value.numberOfEcCard));
        buf.put(turnoverFormat.encode(value.totalTurnoverEcCard));
        buf.put(numberFormat.encode(value.numberOfJcb));
        buf.put(turnoverFormat.encode(value.totalTurnoverJcb));
        buf.put(numberFormat.encode(value.numberOfEurocard));
        buf.put(turnoverFormat.encode(value.totalTurnoverEurocard));
        buf.put(numberFormat.encode(value.numberOfAmex));
        buf.put(turnoverFormat.encode(value.totalTurnoverAmex));
        buf.put(numberFormat.encode(value.numberOfVisa));
        buf.put(turnoverFormat.encode(value.totalTurnoverVisa));
        buf.put(numberFormat.encode(value.numberOfDiners));
        buf.put(turnoverFormat.encode(value.totalTurnoverDiners));
        buf.put(numberFormat.encode(value.numberOfRemainingCards));
        buf.put(turnoverFormat.encode(value.totalTurnoverRemainingCards));

        // The buffer is flipped before it is returned, so its remaining bytes are the ones written.
        buf.flip();
        // When every sub-format fills its slot exactly, the caller receives position 0 and limit
        // 53.
        return buf;
      }

    };
  }

  public int getNumberOfAmex() {
    return numberOfAmex;
  }

  public int getNumberOfDiners() {
    return numberOfDiners;
  }

  public int getNumberOfEcCard() {
    return numberOfEcCard;
  }

  public int getNumberOfEurocard() {
    return numberOfEurocard;
  }

  public int getNumberOfJcb() {
    return numberOfJcb;
  }

  public int getNumberOfRemainingCards() {
    return numberOfRemainingCards;
  }

  public int getNumberOfVisa() {
    return numberOfVisa;
  }

  public String getReceiptNumberEnd() {
    return receiptNumberEnd;
  }

  public String getReceiptNumberStart() {
    return receiptNumberStart;
  }

  /**
   * The stored reference itself is returned, so null here means neither decode nor a setter has
   * supplied this turnover.
   */
  public BigInteger getTotalTurnoverAmex() {
    return totalTurnoverAmex;
  }

  public BigInteger getTotalTurnoverDiners() {
    return totalTurnoverDiners;
  }

  public BigInteger getTotalTurnoverEcCard() {
    return totalTurnoverEcCard;
  }

  public BigInteger getTotalTurnoverEurocard() {
    return totalTurnoverEurocard;
  }

  public BigInteger getTotalTurnoverJcb() {
    return totalTurnoverJcb;
  }

  public BigInteger getTotalTurnoverRemainingCards() {
    return totalTurnoverRemainingCards;
  }

  public BigInteger getTotalTurnoverVisa() {
    return totalTurnoverVisa;
  }

  /**
   * No check is made against the one-byte wire size here. The value is converted only when encode
   * runs.
   */
  public void setNumberOfAmex(final int value) {
    this.numberOfAmex = value;
  }

  public void setNumberOfDiners(final int value) {
    this.numberOfDiners = value;
  }

  public void setNumberOfEcCard(final int value) {
    this.numberOfEcCard = value;
  }

  public void setNumberOfEurocard(final int value) {
    this.numberOfEurocard = value;
  }

  public void setNumberOfJcb(final int value) {
    this.numberOfJcb = value;
  }

  public void setNumberOfRemainingCards(final int value) {
    this.numberOfRemainingCards = value;
  }

  public void setNumberOfVisa(final int value) {
    this.numberOfVisa = value;
  }

  /**
   * The string is stored as given. Its digits and length are handled only by the receipt format
   * during encode.
   */
  public void setReceiptNumberEnd(final String value) {
    this.receiptNumberEnd = value;
  }

  public void setReceiptNumberStart(final String value) {
    this.receiptNumberStart = value;
  }

  public void setTotalTurnoverAmex(final BigInteger value) {
    this.totalTurnoverAmex = value;
  }

  public void setTotalTurnoverDiners(final BigInteger value) {
    this.totalTurnoverDiners = value;
  }

  public void setTotalTurnoverEcCard(final BigInteger value) {
    this.totalTurnoverEcCard = value;
  }

  public void setTotalTurnoverEurocard(final BigInteger value) {
    this.totalTurnoverEurocard = value;
  }

  public void setTotalTurnoverJcb(final BigInteger value) {
    this.totalTurnoverJcb = value;
  }

  public void setTotalTurnoverRemainingCards(final BigInteger value) {
    this.totalTurnoverRemainingCards = value;
  }

  public void setTotalTurnoverVisa(final BigInteger value) {
    this.totalTurnoverVisa = value;
  }

  /**
   * Each call returns a new blank instance. Decode also starts from one, so both paths begin from
   * the same empty state.
   */
  public static SingleAmounts create() {
    return new SingleAmounts();
  }

  /**
   * Every call returns the same instance, so callers may keep it and reuse it for any number of
   * decode and encode calls.
   */
  public static FieldFormat<SingleAmounts> getFieldFormat() {
    return Lazy.FIELD_FORMAT;
  }

}
