/*
 * Holds one mutable line of receipt text that also serves as a line-shift count when it is a
 * single character. A nested field format turns it into bytes and back by wrapping a string
 * format, which is bound to a charset when one is given. Visitors reach it through visit.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

import org.jspecify.annotations.Nullable;

public final class PrintLineText implements PrintLineElement {

    /**
     * Delegates all byte handling to the wrapped string format, and only wraps or unwraps the
     * string.
     */
    public static final class PrintLineTextFieldFormat extends FieldFormat<PrintLineText> {

        private final FieldFormat<String> base;

        public PrintLineTextFieldFormat() {
            this(FieldFormat.createString());
        }

        /**
         * A null character set falls back to the default string format, the same as the
         * no-argument constructor.
         */
        public PrintLineTextFieldFormat(@Nullable CharacterSet charset) {
            this(charset == null ? FieldFormat.createString() : FieldFormat.createString(charset.charset()));
        }

        public PrintLineTextFieldFormat(@Nullable Charset charset) {
            this(charset == null ? FieldFormat.createString() : FieldFormat.createString(charset));
        }

        private PrintLineTextFieldFormat(FieldFormat<String> base) {
            this.base = base;
        }

        @Override
        public PrintLineText decode(ByteBuffer buf) throws IllegalArgumentException {
            return new PrintLineText(base.decode(buf));
        }

        @Override
        public ByteBuffer encode(PrintLineText value) {
            return base.encode(value.getText());
        }
    }

    private String text;

    protected PrintLineText(String text) {
        this.text = text;
    }

    public @Nullable Integer getNumberOfLineShifts() {
        if (text.length() != 1)
            return null;
        return (int) text.charAt(0);
    }

    public String getText() {
        return text;
    }

    public void setNumberOfLineShifts(@Nullable Integer value) {
        if (value == null)
            text = "";
        else if (value < 0 || value > 0xFF) {
            throw new IllegalArgumentException("value out of range");
        }
        else
            text = String.valueOf((char) (int) value);
    }

    public void setText(String value) {
        text = value;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.visitPrintLineText(this);
    }

    public static PrintLineText create() {
        return create("");
    }

    public static PrintLineText create(String text) {
        return new PrintLineText(text);
    }

    public static PrintLineText createNumberOfLineShifts(@Nullable Integer value) {
        PrintLineText ret = create();
        ret.setNumberOfLineShifts(value);
        return ret;
    }

    /**
     * Each call returns a new format that uses the default string format.
     */
    public static FieldFormat<PrintLineText> getFieldFormat() {
        return new PrintLineTextFieldFormat();
    }

    public static FieldFormat<PrintLineText> getFieldFormat(CharacterSet characterSet) {
        return new PrintLineTextFieldFormat(characterSet.charset());
    }
}
