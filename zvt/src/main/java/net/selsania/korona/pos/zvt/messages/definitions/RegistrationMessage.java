/*
 * Models a registration request with three fixed fields (password, config byte and currency code,
 * in slots 0 to 2), a service byte under bitmap 03, and a TLV container. The display sizes,
 * character set, printer width and maximum APDU length are stored as tagged entries in that
 * container, not as separate fields. Three lists sit in nested containers under tags 26, 27 and
 * 28. Getters and setters use the same fields and tags, so a value set on an instance is read back
 * from the same place. The factory is keyed by EXEC and 0x00.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.List;

import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;
import net.selsania.korona.pos.zvt.messages.Message;

import org.jspecify.annotations.Nullable;

public final class RegistrationMessage extends KnownMessage implements TlvMessage {

    /**
     * Reads tag 14 from the top-level container; the same tag also marks the list entries inside
     * the tag-27 container, so what a tag holds depends on which container it is in.
     */
    public @Nullable CharacterSet getCharacterSet() {
        return tlv.get(KnownTag.TAG_14);
    }

    public @Nullable Configbyte getConfigbyte() {
        return configbyte.get();
    }

    public @Nullable CurrencyCode getCurrencyCode() {
        return currencyCode.get();
    }

    public @Nullable DisplaySize getCustomerDisplaySize() {
        return tlv.get(KnownTag.TAG_11);
    }

    public @Nullable Integer getMaxLenghtOfApdu() {
        return tlv.get(KnownTag.TAG_1A);
    }

    public @Nullable DisplaySize getMerchantDisplaySize() {
        return tlv.get(KnownTag.TAG_10);
    }

    public @Nullable String getPassword() {
        return password.get();
    }

    /**
     * Takes the nested container stored under tag 26, then collects each entry tagged 0A inside it
     * into the returned list.
     */
    public List<? extends Message.Indicator> getPermittedZvtCommands() {
        return tlv.get(KnownTag.TAG_26).getList(KnownTag.TAG_0A);
    }

    public @Nullable Integer getPrinterCharactersPerLine() {
        return tlv.get(KnownTag.TAG_12);
    }

    public @Nullable RegistrationServicebyte getRegistrationServicebyte() {
        return servicebyte.get();
    }

    public List<? extends CharacterSet> getSupportedCharacterSets() {
        return tlv.get(KnownTag.TAG_27).getList(KnownTag.TAG_14);
    }

    public List<? extends LanguageCode> getSupportedLanguages() {
        return tlv.get(KnownTag.TAG_28).getList(KnownTag.TAG_15);
    }

    @Override
    public AutoContainer getTlv() {
        return tlv;
    }

    public void setCharacterSet(@Nullable CharacterSet value) {
        tlv.set(KnownTag.TAG_14, value);
    }

    public void setConfigbyte(@Nullable Configbyte value) {
        configbyte.set(value);
    }

    public void setCurrencyCode(@Nullable CurrencyCode value) {
        currencyCode.set(value);
    }

    public void setCustomerDisplaySize(@Nullable DisplaySize value) {
        tlv.set(KnownTag.TAG_11, value);
    }

    public void setMaxLenghtOfApdu(@Nullable Integer value) {
        tlv.set(KnownTag.TAG_1A, value);
    }

    public void setMerchantDisplaySize(@Nullable DisplaySize value) {
        tlv.set(KnownTag.TAG_10, value);
    }

    public void setPassword(String value) {
        password.set(value);
    }

    /**
     * Writes the list into the tag-26 container that tlv.get returns, replacing its tag-0A
     * entries, instead of setting a top-level tag with tlv.set as the scalar setters do.
     */
    public void setPermittedZvtCommands(List<? extends Message.Indicator> value) {
        tlv.get(KnownTag.TAG_26).setList(KnownTag.TAG_0A, value);
    }

    public void setPrinterCharactersPerLine(@Nullable Integer value) {
        tlv.set(KnownTag.TAG_12, value);
    }

    public void setRegistrationServicebyte(RegistrationServicebyte value) {
        servicebyte.set(value);
    }

    public void setSupportedCharacterSets(List<? extends CharacterSet> value) {
        tlv.get(KnownTag.TAG_27).setList(KnownTag.TAG_14, value);
    }

    public void setSupportedLanguages(List<? extends LanguageCode> value) {
        tlv.get(KnownTag.TAG_28).setList(KnownTag.TAG_15, value);
    }

    
    private static final class Lazy {
        public static final Factory<RegistrationMessage> FACTORY = new Factory<RegistrationMessage>(InstructionClass.EXEC, 0x00) {
                @Override
                public RegistrationMessage create() {
                    return new RegistrationMessage(this);
                }
            };
    }

    public static Factory<RegistrationMessage> getFactory() {
        return Lazy.FACTORY;
    }

    protected RegistrationMessage(Factory<?> factory) {
        super(factory);
    }

    /**
     * Fixed fields are numbered 0 to 2: the password, then this one-byte config field, then the
     * two-byte currency code.
     */
    private final AutoField<Configbyte> configbyte = field(
        Field.Factory.fixed(1),
        Configbyte.getFieldFormat(),
        1
    );

    private final AutoField<CurrencyCode> currencyCode = field(
        Field.Factory.fixed(2),
        CurrencyCode.getFieldFormat(),
        2
    );

    private final AutoField<String> password = field(
        Field.Factory.fixed(3),
        FieldFormat.createPackedBcdString(3, false),
        0
    );

    /**
     * Bitmap 03 is decoded here as RegistrationServicebyte; RepeatReceiptMessage maps the same
     * bitmap to its own service-byte type.
     */
    private final AutoField<RegistrationServicebyte> servicebyte = field(KnownBitmap.BMP_03.as(RegistrationServicebyte.getFieldFormat()));

    private final ContainerAutoField tlv = tlvField();

}
