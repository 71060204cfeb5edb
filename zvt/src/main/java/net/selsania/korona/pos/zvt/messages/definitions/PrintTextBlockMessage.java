/*
 * Models the text block print message (EXEC, 0xD3) whose only field is a TLV container. Print line
 * elements are the entries of the tag 25 container, with text as tag 07 primitives and attributes
 * as tag 09 primitives. A visitor-based converter maps between elements and entries and codes text
 * with the charset read from tag 14. Because that charset is read each time the list is got or
 * set, tag 14 must hold the wanted charset before setPrintLineElements is called.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.List;

import net.selsania.korona.pos.zvt.messages.Container;

import org.jspecify.annotations.Nullable;

public final class PrintTextBlockMessage extends KnownMessage implements TlvMessage {

    private static final class Lazy {

        public static final Factory<PrintTextBlockMessage> FACTORY = new Factory<>(InstructionClass.EXEC, 0xD3) {

            @Override
            public PrintTextBlockMessage create() {
                return new PrintTextBlockMessage(this);
            }
        };
    }

    /**
     * Serves both directions: toValue decodes entries, while fromValue sends the element to its
     * own visitor methods, which build the entry.
     */
    private static final class PrintLineElementConverter implements AutoContainer.Converter<PrintLineElement>,
            PrintLineElement.Visitor {

        /**
         * Charset taken from tag 14. It is used when encoding and decoding text, and null falls back to
         * the default string format.
         */
        private final @Nullable CharacterSet characterSet;

        /**
         * Scratch result written by the visit methods and returned by fromValue right after visit,
         * so one converter must not serve concurrent conversions.
         */
        private Container.Element ret;

        private PrintLineElementConverter(@Nullable CharacterSet characterSet) {
            this.characterSet = characterSet;
        }

        @Override
        public boolean canConvert(Container.Tag tag) {
            // Only tags 07 and 09 are handled; entries with any other tag are left to the
            // container.
            return KnownTag.TAG_07.tag().equals(tag) || KnownTag.TAG_09.tag().equals(tag);
        }

        @Override
        public Container.Element fromValue(PrintLineElement printLineElement) {
            printLineElement.visit(this);
            return ret;
        }

        @Override
        public @Nullable PrintLineElement toValue(Container.ConstructedElement element) {
            // Constructed elements never hold a print line element, so they map to null.
            return null;
        }

        @Override
        public @Nullable PrintLineElement toValue(Container.PrimitiveElement element) throws IllegalArgumentException {
            // Text is decoded with the tag 14 charset, or with the default string format when none
            // is set.
            if (KnownTag.TAG_07.tag().equals(element.getTag()))
                return element.get(new PrintLineText.PrintLineTextFieldFormat(characterSet));
            if (KnownTag.TAG_09.tag().equals(element.getTag()))
                return element.get(KnownTag.TAG_09.fieldFormat());
            return null;
        }

        @Override
        public void visitPrintLineAttribute(PrintLineAttribute attribute) {
            // Attributes are written under tag 09 with that tag's field format, the same format
            // used when decoding.
            Container.PrimitiveElement ret = Container.PrimitiveElement.create(KnownTag.TAG_09.tag());
            ret.set(KnownTag.TAG_09.fieldFormat(), attribute);
            this.ret = ret;
        }

        @Override
        public void visitPrintLineText(PrintLineText text) {
            Container.PrimitiveElement ret = Container.PrimitiveElement.create(KnownTag.TAG_07.tag());
            // Encoding uses the same charset-aware field format as decoding.
            ret.set(new PrintLineText.PrintLineTextFieldFormat(characterSet), text);
            this.ret = ret;
        }
    }

    private final ContainerAutoField tlv = tlvField();

    protected PrintTextBlockMessage(Factory<?> factory) {
        super(factory);
    }

    /**
     * A new converter per call picks up the current tag 14 charset.
     */
    public List<? extends PrintLineElement> getPrintLineElements() {
        return tlv.get(KnownTag.TAG_25).getEntries(new PrintLineElementConverter(tlv.get(KnownTag.TAG_14)));
    }

    public ReceiptType getReceiptType() {
        return tlv.get(KnownTag.TAG_1F07);
    }

    @Override
    public AutoContainer getTlv() {
        return tlv;
    }

    /**
     * Text elements are encoded right away with the current tag 14 charset; changing tag 14
     * afterwards does not re-encode them.
     */
    public void setPrintLineElements(List<? extends PrintLineElement> value) {
        tlv.get(KnownTag.TAG_25).setEntries(new PrintLineElementConverter(tlv.get(KnownTag.TAG_14)), value);
    }

    public static Factory<PrintTextBlockMessage> getFactory() {
        return Lazy.FACTORY;
    }
}
