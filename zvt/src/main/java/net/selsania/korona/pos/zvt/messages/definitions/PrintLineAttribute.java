package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.function.IntUnaryOperator;

import net.selsania.korona.pos.zvt.messages.ByteBitSet;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * Immutable one-byte attribute. Every with... call returns a new instance built through map and
 * leaves this one unchanged.
 */
public record PrintLineAttribute (int value) implements ByteBitSet, PrintLineElement {

    /**
     * Holder class, so the field format is built on the first getFieldFormat call rather than when
     * the record loads.
     */
    private static final class Lazy {

        public static final FieldFormat<PrintLineAttribute> FIELD_FORMAT = ByteBitSet.createFieldFormat(PrintLineAttribute::new);
    }

    private static final ByteMask ALL = ByteBitSet.mask(0xFF);

    private static final ByteBit CENTRED = ByteBitSet.bit(6);

    private static final ByteBit DOUBLE_HEIGHT = ByteBitSet.bit(4);

    private static final ByteBit DOUBLE_WIDTH = ByteBitSet.bit(5);

    private static final ByteBit LAST_LINE = ByteBitSet.bit(7);

    /**
     * The low four bits hold the width of the right fill, 0 to 15.
     */
    private static final ByteMask RIGHT_JUSTIFIED = ByteBitSet.mask(0x0F);

    public PrintLineAttribute() {
        this(0);
    }

    public String asText() {
        StringBuilder ret = new StringBuilder("attribute");
        // Order matters. 0xFF and 0x80 are whole-byte codes whose set bits would otherwise read as
        // flags. For example, 0xFF would print as right justified 15 with every flag.
        if (isLineShifts())
            ret.append(" line shifts");
        else if (isReserved())
            ret.append(" RESERVED");
        else {
            ret.append(" right justified ").append(getRightJustified());
            if (isCentered())
                ret.append(", centered");
            if (isDoubleHeight())
                ret.append(", double height");
            if (isDoubleWidth())
                ret.append(", double width");
            if (isLastLine())
                ret.append(", last line");
        }
        return ret.toString();
    }

    /**
     * Size of the right whitespace fill: right justifies the text when applied to left justified text or left justifies
     * it when applied to right justified text
     */
    public int getRightJustified() {
        return RIGHT_JUSTIFIED.get(value);
    }

    /**
     * Whether the text is to be centered within the print area
     */
    public boolean isCentered() {
        return CENTRED.get(value);
    }

    /**
     * Whether the height of the text is to be doubled during printing.
     */
    public boolean isDoubleHeight() {
        return DOUBLE_HEIGHT.get(value);
    }

    /**
     * Whether the width of the text is to be doubled during printing.
     */
    public boolean isDoubleWidth() {
        return DOUBLE_WIDTH.get(value);
    }

    /**
     * Indicates that the previously transmitted lines are (finally) to be printed
     */
    public boolean isLastLine() {
        // 0x80 on its own is reserved, so bit 7 counts as last line only with another bit set,
        // e.g. 0x81.
        return LAST_LINE.get(value) && !isReserved();
    }

    /**
     * Indicates that not text but rather the number of lines specified is to be forwarded to the printer.
     */
    public boolean isLineShifts() {
        // Compares the whole byte, so only exactly 0xFF means line shifts.
        return ALL.get(value) == 0xFF;
    }

    /**
     * Whether the value is the reserved 0x80.
     */
    public boolean isReserved() {
        return ALL.get(value) == 0x80;
    }

    public PrintLineAttribute withCentered(boolean newValue) {
        return map(CENTRED.set(newValue));
    }

    public PrintLineAttribute withDoubleHeight(boolean newValue) {
        return map(DOUBLE_HEIGHT.set(newValue));
    }

    public PrintLineAttribute withDoubleWidth(boolean newValue) {
        return map(DOUBLE_WIDTH.set(newValue));
    }

    public PrintLineAttribute withLastLine(boolean newValue) {
        return map(LAST_LINE.set(newValue));
    }

    public PrintLineAttribute withLineShifts(boolean newValue) {
        return map(ALL.set(0xFF));
    }

    public PrintLineAttribute qithRightJustified(int newValue) {
        return map(RIGHT_JUSTIFIED.set(newValue));
    }

    @Override
    public PrintLineAttribute map(IntUnaryOperator mapping) {
        // The operator gets the raw int, and its result is not masked to a byte here.
        return new PrintLineAttribute(mapping.applyAsInt(value));
    }

    @Override
    public String toString() {
        return ByteBitSet.toString(value);
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.visitPrintLineAttribute(this);
    }

    public static PrintLineAttribute create() {
        return new PrintLineAttribute();
    }

    /**
     * createDouble(true, true) sets bits 5 and 4, giving value 0x30.
     */
    public static PrintLineAttribute createDouble(boolean width, boolean height) {
        return create().withDoubleWidth(width).withDoubleHeight(height);
    }

    public static PrintLineAttribute createLastLine() {
        return create().withLastLine(true);
    }

    public static PrintLineAttribute createLineShifts() {
        return create().withLineShifts(true);
    }

    public static FieldFormat<PrintLineAttribute> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }
}
