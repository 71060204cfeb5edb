/*
 * Models the print line message whose factory uses instruction class EXEC and code 0xD1 and is
 * built lazily in a holder class on first use of getFactory. The message carries a one-byte
 * attribute at position 0, a text at position 1 and a TLV container, and its getters and setters
 * pass straight through to those auto fields.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import net.selsania.korona.pos.zvt.messages.Field;

public final class PrintLineMessage extends KnownMessage implements TlvMessage {

    private static final class Lazy {

        public static final Factory<PrintLineMessage> FACTORY = new Factory<>(InstructionClass.EXEC, 0xD1) {

            @Override
            public PrintLineMessage create() {
                return new PrintLineMessage(this);
            }
        };
    }

    /**
     * A fixed one-byte field, decoded and encoded with the attribute's bit-set format.
     */
    private final AutoField<PrintLineAttribute> attribute = field(Field.Factory.fixed(1), PrintLineAttribute.getFieldFormat(), 0);

    /**
     * Uses the default string format, so the text is decoded without an explicit charset.
     */
    private final AutoField<PrintLineText> text = field(Field.Factory.ugly(), PrintLineText.getFieldFormat(), 1);

    private final ContainerAutoField tlv = tlvField();

    protected PrintLineMessage(Factory<?> factory) {
        super(factory);
    }

    public PrintLineAttribute getAttribute() {
        return attribute.get();
    }

    public PrintLineText getText() {
        return text.get();
    }

    @Override
    public AutoContainer getTlv() {
        return tlv;
    }

    public void setAttribute(PrintLineAttribute value) {
        attribute.set(value);
    }

    public void setText(PrintLineText value) {
        text.set(value);
    }

    public static Factory<PrintLineMessage> getFactory() {
        return Lazy.FACTORY;
    }
}
