/*
 * Names the kind of input requested, each with a one-byte wire value, and converts through a
 * single-byte field format; decoding compares the byte against each constant's value.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

public enum InputMode {
    AMOUNT((byte) 0x02),
    NUMBER((byte) 0x01),
    STRING((byte) 0x00);

    private static final class Lazy {
        public static final FieldFormat<InputMode> FIELD_FORMAT = new FieldFormat<InputMode>() {
            private final FieldFormat<Byte> baseFormat = FieldFormat.createByte();

            @Override
            public InputMode decode(final ByteBuffer buf) throws IllegalArgumentException {
                return InputMode.valueOf(this.baseFormat.decode(buf));
            }

            @Override
            public ByteBuffer encode(final InputMode value) {
                return this.baseFormat.encode(value.value());
            }
        };
    }

    private final byte value;

    private InputMode(final byte value) {
        this.value = value;
    }

    public byte value() {
        return this.value;
    }

    public static FieldFormat<InputMode> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }

    /**
     * Any byte other than 0x00, 0x01 or 0x02 raises IllegalArgumentException; the message prints
     * the byte as signed decimal, so 0xFF shows as -1.
     */
    private static InputMode valueOf(final byte value) throws IllegalArgumentException {
        for(final InputMode v : values()) {
            if (v.value() == value) {
                return v;
            }
        }
        throw new IllegalArgumentException(value + " is not a supported input mode");
    }
}
