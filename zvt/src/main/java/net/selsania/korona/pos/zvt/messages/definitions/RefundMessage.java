/*
 * Models a refund request as a typed message whose values live in field objects: a fixed
 * three-byte password, fields tagged by bitmap for amount, card, track and status data, and a TLV
 * container. Each getter and setter only forwards to its field object, so those objects hold the
 * state and handle encoding, not this class. Instances come from the lazily built factory, keyed
 * by instruction class EXEC and number 0x31, whose create() calls the protected constructor.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.math.BigInteger;

import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public class RefundMessage extends KnownMessage implements TlvMessage {

    public byte[] getAdditionalData() {
        return additionalData.get();
    }

    public byte[] getAid() {
        return aid.get();
    }

    public BigInteger getAmount() {
        return amount.get();
    }

    public String getCardNumber() {
        return cardNumber.get();
    }

    public Cardtype getCardType() {
        return cardType.get();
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

    public AuthorizationStatusbyte getStatusbyte() {
        return statusbyte.get();
    }

    /**
     * Meets the TlvMessage contract by returning the container field typed as AutoContainer, so
     * callers reach the tagged entries only through that interface.
     */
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

    public void setAid(byte[] value) {
        aid.set(value);
    }

    public void setAmount(BigInteger value) {
        amount.set(value);
    }

    public void setCardNumber(String value) {
        cardNumber.set(value);
    }

    public void setCardType(Cardtype value) {
        cardType.set(value);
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

    
    /**
     * Holder class: the JVM initializes it, and so builds FACTORY, only on the first getFactory
     * call, and class initialization runs that single creation without extra locking.
     */
    private static final class Lazy {
        public static final Factory<RefundMessage> FACTORY = new Factory<RefundMessage>(InstructionClass.EXEC, 0x31) {
                @Override
                public RefundMessage create() {
                    // Passes the factory itself to the constructor, so each message is built with
                    // a reference to the factory that produced it.
                    return new RefundMessage(this);
                }
            };
    }

    public static Factory<RefundMessage> getFactory() {
        return Lazy.FACTORY;
    }

    /**
     * The field initializers below run after super(factory) returns and in declaration order, so
     * while the base constructor runs, none of these fields exists yet.
     */
    protected RefundMessage(Factory<?> factory) {
        super(factory);
    }

    private final AutoField<byte[]> additionalData = field(KnownBitmap.BMP_3C);

    private final AutoField<byte[]> aid = field(KnownBitmap.BMP_3B);

    private final AutoField<BigInteger> amount = field(KnownBitmap.BMP_04);

    private final AutoField<String> cardNumber = field(KnownBitmap.BMP_22);

    private final AutoField<Cardtype> cardType = field(KnownBitmap.BMP_8A);

    private final AutoField<CurrencyCode> currencyCode = field(KnownBitmap.BMP_49);

    private final AutoField<String> expirationDate = field(KnownBitmap.BMP_0E);

    /**
     * Fixed length of three bytes of packed BCD, two decimal digits per byte, so it holds six
     * digits; the last argument, 0, numbers this field among the fixed fields.
     */
    private final AutoField<String> password = field(
        Field.Factory.fixed(3),
        FieldFormat.createPackedBcdString(3, false),
        0
    );

    /**
     * Reuses bitmap 19 but reads and writes it through the AuthorizationStatusbyte format, so the
     * byte appears as that bit-set type.
     */
    private final AutoField<AuthorizationStatusbyte> statusbyte = field(KnownBitmap.BMP_19.as(AuthorizationStatusbyte.getFieldFormat()));

    private final ContainerAutoField tlv = tlvField();

    private final AutoField<String> track1Data = field(KnownBitmap.BMP_2D);

    private final AutoField<String> track2Data = field(KnownBitmap.BMP_23);

    private final AutoField<String> track3Data = field(KnownBitmap.BMP_24);

}
