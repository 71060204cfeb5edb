/*
 * Models a repeat-receipt request: a fixed three-byte packed BCD password in slot 0, a service
 * byte under bitmap 03 decoded as RepeatReceiptServicebyte, and a TLV container. The receipt id
 * and the TA number from and to values are stored under tags 1F01 to 1F03 in that container, where
 * their setters write them and their getters read them. The factory is keyed by EXEC and 0x20.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

import org.jspecify.annotations.Nullable;

public final class RepeatReceiptMessage extends KnownMessage implements TlvMessage {

    public @Nullable String getPassword() {
        return password.get();
    }

    public @Nullable ReceiptId getReceiptId() {
        return tlv.get(KnownTag.TAG_1F01);
    }

    public @Nullable RepeatReceiptServicebyte getServicebyte() {
        return servicebyte.get();
    }

    /**
     * The two bounds use separate tags, 1F02 and 1F03, so either one can be set or read without
     * the other.
     */
    public @Nullable String getTANumberFrom() {
        return tlv.get(KnownTag.TAG_1F02);
    }

    public @Nullable String getTANumberTo() {
        return tlv.get(KnownTag.TAG_1F03);
    }

    @Override
    public AutoContainer getTlv() {
        return tlv;
    }

    public void setPassword(String value) {
        password.set(value);
    }

    public void setReceiptId(@Nullable ReceiptId value) {
        tlv.set(KnownTag.TAG_1F01, value);
    }

    public void setServicebyte(RepeatReceiptServicebyte value) {
        servicebyte.set(value);
    }

    public void setTANumberFrom(@Nullable String value) {
        tlv.set(KnownTag.TAG_1F02, value);
    }

    public void setTANumberTo(@Nullable String value) {
        tlv.set(KnownTag.TAG_1F03, value);
    }

    
    private static final class Lazy {
        public static final Factory<RepeatReceiptMessage> FACTORY = new Factory<RepeatReceiptMessage>(InstructionClass.EXEC, 0x20) {
                @Override
                public RepeatReceiptMessage create() {
                    return new RepeatReceiptMessage(this);
                }
            };
    }

    public static Factory<RepeatReceiptMessage> getFactory() {
        return Lazy.FACTORY;
    }

    protected RepeatReceiptMessage(Factory<?> factory) {
        super(factory);
    }

    private final AutoField<String> password = field(
        Field.Factory.fixed(3),
        FieldFormat.createPackedBcdString(3, false),
        0
    );

    /**
     * Same bitmap 03 as in RegistrationMessage, but decoded through this message's own
     * service-byte format.
     */
    private final AutoField<RepeatReceiptServicebyte> servicebyte = field(KnownBitmap.BMP_03.as(RepeatReceiptServicebyte.getFieldFormat()));

    private final ContainerAutoField tlv = tlvField();

}
