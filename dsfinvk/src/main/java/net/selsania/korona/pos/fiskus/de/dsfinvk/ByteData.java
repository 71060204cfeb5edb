package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.jspecify.annotations.Nullable;

/**
 * An instance of an immutable binary data container.
 *
 * @param value the data to be contained
 */
public record ByteData(byte... value) implements Serializable {

    /**
     * A byte data accumulator based on {@link java.io.ByteArrayOutputStream}.
     */
    public static final class Accumulation extends ByteArrayOutputStream {

        /**
         * Creates an accumulation holding a default buffer size of 8 kB.
         */
        public Accumulation() {
            // 8192 bytes is only the initial capacity; the buffer grows as bytes are written.
            this(8192);
        }

        /**
         * Creates an accumulation holding initially given byte data.
         *
         * @param previous the initial byte data
         */
        public Accumulation(final ByteData previous) {
            // Sized exactly to the initial data, so the first later append grows the buffer.
            this(previous.sizeInBytes());
            append(previous);
        }

        /**
         * Creates an accumulation holding a given buffer size initially.
         *
         * @param size the initial buffer size
         */
        public Accumulation(final int size) {
            super(size);
        }

        /**
         * Appends a given byte data appenedix.
         *
         * @param next the appenedix to append
         */
        public void append(final ByteData next) {
            writeBytes(next.raw());
        }

        /**
         * Appends the contents of a given accumulation to this accumulation.
         *
         * @param other the accumulation to append
         * @return this accumulation, appended by the one given
         */
        public Accumulation combine(final Accumulation other) {
            // Reads the other buffer's internal array up to its count, avoiding the copy
            // toByteArray would make; the other accumulation is left unchanged.
            write(other.buf, 0, other.count);
            return this;
        }

        /**
         * Creates and returns an immutable byte data instance containing a copy of the current buffer contents.
         *
         * @return the byte data of the current buffer
         */
        public ByteData toByteData() {
            return new ByteData(toByteArray());
        }
    }

    /**
     * The neutral element which is the canonical instance of an empty byte data container
     */
    public static final ByteData EMPTY = new ByteData();

    /**
     * Creates an empty byte data instance.
     */
    public ByteData() {
        this(new byte[0]);
    }

    /**
     * Creates a byte data instance holding a copy of the array given.
     *
     * @param value the data to be contained
     */
    public ByteData {
        // Copies the caller's array so later changes to it cannot alter this instance; this is
        // what keeps the record immutable.
        value = value.clone();
    }

    /**
     * Gets the byte at the position given.
     *
     * @param index the position the byte to get the value of is located at
     * @return the byte value of.
     */
    public byte byteAt(int index) {
        return value[index];
    }

    /**
     * Overridden because the record default compares the array by identity; contents are compared
     * instead.
     */
    @Override
    public boolean equals(final @Nullable Object obj) {
        return (obj == this) || (obj instanceof ByteData other) && Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.value);
    }

    /**
     * Checks whether the size of the data contained equals zero or not.
     *
     * @return {@code true} if the data contained is empty, otherwise {@code false}
     */
    public boolean isEmpty() {
        return value.length == 0;
    }

    /**
     * Creates a byte data instance of a part out of the bytes contained here, starting at an offset in bytes,
     * the length of the part in bytes and filled with 0-bytes, if there are less bytes available as defined by
     * a requested length.
     *
     * @param offset the offset the part to create starts at
     * @param length the length in bytes of the part to create
     * @return the part of {@code length} bytes of the content uf this container starting from {@code offset}
     */
    public ByteData part(final int offset, final int length) {
        // Worked example with 4 bytes: part(2, 5) gives offset 2 and end 4, so 2 bytes are copied
        // and 3 zero bytes follow.
        final var actualOffset = Math.min(Math.max(0, offset), this.value.length);
        // Taking the maximum with the offset turns a negative length into an empty copy range.
        final var actualEnd = Math.min(Math.max(actualOffset, actualOffset + length), this.value.length);
        // The result always has the requested length, even when the offset was clamped; a negative
        // length gives an empty result.
        final var part = new ByteData(new byte[Math.max(0, length)]);
        System.arraycopy(this.value, actualOffset, part.value, 0, actualEnd - actualOffset);
        return part;
    }

    /**
     * Gets the size of the data being contained in bytes.
     *
     * @return the size of the data being contained in bytes
     */
    public int sizeInBytes() {
        return value.length;

    }

    /**
     * Creates and returns a non-parallel (sequential) stream of all bytes from this data container.
     * Each byte is converted into a {@link IntStream int} value keeping its sign.
     *
     * @return the stream created here
     */
    public IntStream stream() {
        // Bytes are sign-extended, so 0xFF arrives as -1; mask with 0xFF for unsigned values.
        return IntStream.range(0, value.length).map(i -> value[i]);
    }

    /**
     * Creates byte data instance of a subset out of the bytes contained,
     * starting at an offset in bytes and the length of the subset in bytes.
     * If any of offset or length addresses outside the scope of the bytes contained, the result will contain
     * the bytes out of the intersection of the range given by the parameters and the range covering all bytes,
     * bit at least an empty byte block.
     *
     * @param offset the offset the part to create starts at
     * @param length the length in bytes of the part to create
     * @return the part of {@code length} bytes of the content as much as available of this container starting from {@code offset}
     */
    public ByteData subPart(final int offset, final int length) {
        // Worked example with 4 bytes: subPart(2, 5) returns 2 bytes, and subPart(-1, 3) clamps
        // the offset to 0 and returns 3 bytes.
        final var actualOffset = Math.min(Math.max(0, offset), this.value.length);
        final var actualEnd = Math.min(Math.max(actualOffset, actualOffset + length), this.value.length);
        // Unlike part, the result is never padded; its size is at most the bytes available.
        return new ByteData(Arrays.copyOfRange(this.value, actualOffset, actualEnd));
    }

    /**
     * Creates a byte array from the bytes contained.
     *
     * @return a new byte array with all bytes being contained
     */
    public byte[] toByteArray() {
        return value.clone();
    }

    /**
     * Creates a byte buffer from the bytes contained.
     * The buffer is immutable.
     *
     * @return an immutable buffer of the bytes being contained
     */
    public ByteBuffer toByteBuffer() {
        // Wraps the internal array without copying; read-only, so the array cannot be changed
        // through it.
        return ByteBuffer.wrap(value).asReadOnlyBuffer();
    }

    /**
     * Creates a stream from the bytes contained.
     *
     * @return a stream of the bytes being contained
     */
    public InputStream toInputStream() {
        // Reads the internal array directly; the stream only reads from it, so no copy is made.
        return new ByteArrayInputStream(value);
    }

    /**
     * {@inheritDoc}
     * Because this container does not imply a character set, the result is just
     * the natural string representation of the internal byte array,
     *
     * @return the string representation of this container
     */
    @Override
    public String toString() {
        return Arrays.toString(value);
    }

    /**
     * Decodes the bytes contained into a character sequence
     * using the given character set.
     * No validation of transformation results is supported.
     *
     * @param charset the character set the transformation will be determined by
     * @return the character sequence decoded from the bytes contained
     */
    public String toString(final Charset charset) {
        return new String(value, charset);
    }

    /**
     * Gets the content of this byte data container as a byte array (byte[]).
     *
     * @return the content of this byte data container as a byte array (byte[])
     */
    public byte[] value() {
        return value.clone();
    }

    // hidden: used internally only to avoid duplicating data
    byte[] raw() {
        // Returns the internal array itself, which callers must never modify, or the container
        // loses its immutability.
        return value;
    }

    /**
     * Creates a byte data container containing the byte-oriented representation of a
     * given character sequence using a given charset for conversion.
     *
     * @param string the character sequence to convert
     * @param charset the charzset to be used for conversion
     * @return an byte data container containing the encoded character sequence given
     */
    public static ByteData encodeFromString(final String string, final Charset charset) {
        return new ByteData(string.getBytes(charset));
    }

    /**
     * Creates a byte data container from a byte array given.
     *
     * @param value the byte array to be contained by this container.
     * @return a byte data container from a byte array given
     */
    public static ByteData fromByteArray(final byte[] value) {
        return new ByteData(value);
    }

    /**
     * Creates a byte data container from a byte buffer given.
     *
     * @param buffer the byte buffer to be contained by this container.
     * @return a byte data container from a byte buffer given
     */
    public static ByteData fromByteBuffer(final ByteBuffer buffer) {
        // The constructor clones, so the bytes are written into the stored copy after
        // construction.
        final var data = new ByteData(new byte[buffer.remaining()]);
        // Consumes the buffer: its position advances to its limit.
        buffer.get(data.value);
        return data;
    }
}
