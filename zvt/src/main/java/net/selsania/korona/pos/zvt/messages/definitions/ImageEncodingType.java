/*
 * Lists image encodings with the one-byte numbers they use on the wire and converts between the
 * two through a field format built on a one-byte int. Decoding maps the number back with a linear
 * search over values().
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

public enum ImageEncodingType {
    BASE64(2),
    NONE(1),
    UNDEFINED(0);

    /**
     * Holder class, so the field format is created only on the first getFieldFormat() call.
     */
    private static final class Lazy {
        public static final FieldFormat<ImageEncodingType> FIELD_FORMAT = new FieldFormat<ImageEncodingType>() {
            private final FieldFormat<Integer> baseFormat = FieldFormat.createByteInt();

            @Override
            public ImageEncodingType decode(final ByteBuffer buf) throws IllegalArgumentException {
                return ImageEncodingType.valueOf(this.baseFormat.decode(buf));
            }

            @Override
            public ByteBuffer encode(final ImageEncodingType value) {
                return this.baseFormat.encode(value.number());
            }
        };
    }

    private final int number;

    private ImageEncodingType(final int number) {
        this.number = number;
    }

    public int number() {
        return this.number;
    }

    public static FieldFormat<ImageEncodingType> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }

    /**
     * Numbers outside 0..2 have no constant and raise IllegalArgumentException; for example 3
     * fails rather than mapping to UNDEFINED.
     */
    private static ImageEncodingType valueOf(final int number) throws IllegalArgumentException {
        for(final ImageEncodingType v : values()) {
            if (v.number() == number) {
                return v;
            }
        }
        throw new IllegalArgumentException(number + " is not a supported image encoding type");
    }
}
