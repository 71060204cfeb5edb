/*
 * Maps image MIME types to their one-byte wire numbers and converts them through a one-byte int
 * field format; decoding looks the number up by scanning values().
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

public enum ImageMimeType {
    /**
     * Constants are not in numeric order (IMAGE_X_ICON is 5, IMAGE_WEBP is 6), so ordinal() does
     * not equal the wire number; the field format always converts through number().
     */
    IMAGE_GIF(1),
    IMAGE_JPEG(2),
    IMAGE_PNG(3),
    IMAGE_TIFF(4),
    IMAGE_WEBP(6),
    IMAGE_X_ICON(5),
    UNDEFINED(0);

    private static final class Lazy {
        public static final FieldFormat<ImageMimeType> FIELD_FORMAT = new FieldFormat<ImageMimeType>() {
            private final FieldFormat<Integer> baseFormat = FieldFormat.createByteInt();

            @Override
            public ImageMimeType decode(final ByteBuffer buf) throws IllegalArgumentException {
                return ImageMimeType.valueOf(this.baseFormat.decode(buf));
            }

            @Override
            public ByteBuffer encode(final ImageMimeType value) {
                return this.baseFormat.encode(value.number());
            }
        };
    }

    private final int number;

    private ImageMimeType(final int number) {
        this.number = number;
    }

    public int number() {
        return this.number;
    }

    public static FieldFormat<ImageMimeType> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }

    /**
     * Only 0..6 decode; any other number, such as 7, raises IllegalArgumentException, and
     * UNDEFINED is returned only for 0.
     */
    private static ImageMimeType valueOf(final int number) throws IllegalArgumentException {
        for(final ImageMimeType v : values()) {
            if (v.number() == number) {
                return v;
            }
        }
        throw new IllegalArgumentException(number + " is not a supported image mime type");
    }
}
