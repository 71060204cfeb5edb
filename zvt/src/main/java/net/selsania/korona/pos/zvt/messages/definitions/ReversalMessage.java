/*
 * Models a reversal request with the same layout as the refund message, apart from a
 * receipt-number field under bitmap 87 and no aid or card-type field. Getters and setters forward
 * to the field objects, which hold the state. The lazily built factory is keyed by EXEC and 0x30.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.math.BigInteger;

import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public class ReversalMessage extends KnownMessage implements TlvMessage {

    public byte[] getAdditionalData() {
        return additionalData.get();
    }

    public BigInteger getAmount() {
        return amount.get();
    }

    public String getCardNumber() {
        return cardNumber.get();
    }

    public CurrencyCode getCurrencyCode() {
        return currencyCode.get();
    }

    public String getExpirationDate() {
        return expirationDate.get();
    }

    public String getPassword() {
        return password.get();
    }

    public String getReceiptNumber() {
        return receiptNumber.get();
    }

    public AuthorizationStatusbyte getStatusbyte() {
        return statusbyte.get();
    }

    @Override
    public AutoContainer getTlv() {
        return tlv;
    }

    public String getTrack1Data() {
        return track1Data.get();
    }

    public String getTrack2Data() {
        return track2Data.get();
    }

    public String getTrack3Data() {
        return track3Data.get();
    }

    public void setAdditionalData(byte[] value) {
        additionalData.set(value);
    }

    public void setAmount(BigInteger value) {
        amount.set(value);
    }

    public void setCardNumber(String value) {
        cardNumber.set(value);
    }

    public void setCurrencyCode(CurrencyCode value) {
        currencyCode.set(value);
    }

    public void setExpirationDate(String value) {
        expirationDate.set(value);
    }

    public void setPassword(String value) {
        password.set(value);
    }

    public void setReceiptNumber(String value) {
        receiptNumber.set(value);
    }

    public void setStatusbyte(AuthorizationStatusbyte value) {
        statusbyte.set(value);
    }

    public void setTrack1Data(String value) {
        track1Data.set(value);
    }

    public void setTrack2Data(String value) {
        track2Data.set(value);
    }

    public void setTrack3Data(String value) {
        track3Data.set(value);
    }

    
    private static final class Lazy {
        /**
         * Same instruction class as the refund factory; only the number, 0x30 here and 0x31 there,
         * tells the two apart.
         */
        public static final Factory<ReversalMessage> FACTORY = new Factory<ReversalMessage>(InstructionClass.EXEC, 0x30) {
                @Override
                public ReversalMessage create() {
                    return new ReversalMessage(this);
                }
            };
    }

    /**
     * The first call initializes Lazy and builds the factory; later calls return that same
     * instance.
     */
    public static Factory<ReversalMessage> getFactory() {
        return Lazy.FACTORY;
    }

    /**
     * Field initializers below run only after this super call returns, so the base constructor
     * cannot reach them.
     */
    protected ReversalMessage(Factory<?> factory) {
        super(factory);
    }

    private final AutoField<byte[]> additionalData = field(KnownBitmap.BMP_3C);

    private final AutoField<BigInteger> amount = field(KnownBitmap.BMP_04);

    private final AutoField<String> cardNumber = field(KnownBitmap.BMP_22);

    private final AutoField<CurrencyCode> currencyCode = field(KnownBitmap.BMP_49);

    private final AutoField<String> expirationDate = field(KnownBitmap.BMP_0E);

    /**
     * Fixed three-byte packed BCD field holding six decimal digits, numbered 0 among the fixed
     * fields.
     */
    private final AutoField<String> password = field(
        Field.Factory.fixed(3),
        FieldFormat.createPackedBcdString(3, false),
        0
    );

    private final AutoField<String> receiptNumber = field(KnownBitmap.BMP_87);

    /**
     * Bitmap 19 read and written through the AuthorizationStatusbyte format, not the bitmap's
     * default one.
     */
    private final AutoField<AuthorizationStatusbyte> statusbyte = field(KnownBitmap.BMP_19.as(AuthorizationStatusbyte.getFieldFormat()));

    /**
     * One container per message instance; getTlv returns it typed as AutoContainer.
     */
    private final ContainerAutoField tlv = tlvField();

    private final AutoField<String> track1Data = field(KnownBitmap.BMP_2D);

    private final AutoField<String> track2Data = field(KnownBitmap.BMP_23);

    private final AutoField<String> track3Data = field(KnownBitmap.BMP_24);

}
