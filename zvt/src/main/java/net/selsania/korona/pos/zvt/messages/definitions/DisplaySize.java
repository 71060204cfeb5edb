/*
 * Holds a display size as columns and lines, each limited to 0..99, and converts it to and from a
 * packed BCD field. Encoding writes both numbers as two decimal digits, columns first, into a
 * four-digit string that the packed BCD base format turns into bytes. Decoding splits those four
 * digits back the same way.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.Args;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public final class DisplaySize {
    private static final class Lazy {
        public static final FieldFormat<DisplaySize> FIELD_FORMAT = new FieldFormat<DisplaySize>() {
            // Packed BCD string base format built with 2 and false; decode below checks that it
            // yields exactly four digits.
            private final FieldFormat<String> baseFormat = FieldFormat.createPackedBcdString(2, false);

            @Override
            public DisplaySize decode(final ByteBuffer buf) throws IllegalArgumentException {
                final String text = this.baseFormat.decode(buf);
                // Any text other than four digits gives null here instead of an exception.
                if (text.length() != 4) {
                    return null;
                }
                return DisplaySize.create(Integer.parseInt(text.substring(0, 2)), Integer.parseInt(text.substring(2, 4)));
            }

            @Override
            public ByteBuffer encode(final DisplaySize value) {
                final StringBuilder builder = new StringBuilder(4);
                if (value.getColumns() <= 9) {
                    builder.append('0');
                }
                builder.append(value.getColumns());
                if (value.getLines() <= 9) {
                    builder.append('0');
                }
                builder.append(value.getLines());
                return this.baseFormat.encode(builder.toString());
            }
        };
    }
    private final int columns;
    private final int lines;

    private DisplaySize(final int columns, final int lines) {
        // The range checks keep each value to at most two decimal digits, which the four-digit
        // field layout needs.
        this.columns = Args.throwIfOutOfRange(columns, 0, 99, "columns");
        this.lines = Args.throwIfOutOfRange(lines, 0, 99, "lines");
    }

    public int getColumns() {
        return this.columns;
    }

    public int getLines() {
        return this.lines;
    }

    @Override
    public String toString() {
        return this.columns + " x " + this.lines;
    }

    public static DisplaySize create(final int columns, final int lines) {
        return new DisplaySize(columns, lines);
    }

    public static FieldFormat<DisplaySize> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }
}
