/*
 * Represents the one-byte bitmap that tags a field in an APDU data section, optionally with the
 * field factory that reads that field. A subclass of the nested factory registers each known value
 * once through create, which stores it in a 256-slot table indexed by the unsigned byte. Decoding
 * reads one byte and returns the registered instance, or a new instance without a field factory
 * for an unregistered value. Equality, hashing and ordering use only the byte value.
 */
package net.selsania.korona.pos.zvt.messages;

import java.io.Serializable;
import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.HexUtil;

import org.jspecify.annotations.Nullable;

/**
 * Bitmap shows present Fields in a data section of an APDU.
 */
public final class Bitmap implements Codeable, Comparable<Bitmap>, Serializable {
    private static final long serialVersionUID = -8741751391051290812L;

    /**
     * Factory for creating/caching Bitmaps.
     */
    public static abstract class Factory implements Codeable.Factory<Bitmap> {
        /**
         * Indexed by the unsigned byte value 0 to 255; a null slot means nothing was registered
         * for that value.
         */
        private final Bitmap[] bitmaps = new Bitmap[256];

        @Override
        public final Bitmap decode(ByteBuffer buf) {
            // Masking with 0xFF turns a signed byte such as -1 into index 255.
            return valueOf(buf.get() & 0xFF);
        }

        /**
         * Registering the same value twice throws, so each byte has at most one registered
         * instance.
         */
        protected final Bitmap create(int value, Field.Factory fieldFactory) {
            if (value < 0 || value >= bitmaps.length) {
                throw new IllegalArgumentException("value out of range");
            } else if (bitmaps[value] != null) {
                throw new IllegalStateException("duplicate bitmap");
            } else {
                var ret = Bitmap.create((byte) value, fieldFactory);
                bitmaps[value] = ret;
                return ret;
            }
        }

        private Bitmap valueOf(int value) {
            if (value < 0 || value >= bitmaps.length) {
                throw new IllegalArgumentException("value out of range");
            } else {
                var ret = bitmaps[value];
                if (ret == null) {
                    // Unregistered values get a new, uncached instance with no field factory, so
                    // getFieldFactory returns null for them.
                    return Bitmap.create((byte) value, null);
                } else {
                    return ret;
                }
            }
        }
    }

    private final byte value;

    private final Field.Factory fieldFactory;

    private Bitmap(byte value, Field.Factory fieldFactory) {
        this.value = value;
        this.fieldFactory = fieldFactory;
    }

    @Override
    public int compareTo(Bitmap o) {
        // Compares the signed byte values, so bitmap 0x80 (-128) orders before 0x01.
        return this.value - o.value;
    }

    /**
     * Encoded bitmap.
     *
     * @return Encoded bitmap.
     */
    @Override
    public ByteBuffer encode() {
        return ByteBuffer.wrap(new byte[]{value});
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return (obj == this) || (obj instanceof Bitmap other && this.value == other.value);
    }

    /**
     * Field factory for this bitmap.
     *
     * @return field factory or null
     */
    public Field.Factory getFieldFactory() {
        return fieldFactory;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return HexUtil.FORMAT.toHexDigits(value);
    }

    private static Bitmap create(byte value, Field.Factory fieldFactory) {
        return new Bitmap(value, fieldFactory);
    }
}
