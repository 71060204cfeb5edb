/*
 * Wraps a ByteData and presents it as hexadecimal text. toString writes two uppercase digits per
 * byte with no separator, and fromString parses such text back. The byte accessors hand off to the
 * wrapped ByteData, and the compact constructor rejects null.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.nio.ByteBuffer;
import java.util.HexFormat;
import java.util.Objects;

public record HexData(ByteData value) implements BinaryTextData {

    public static final HexData EMPTY = new HexData();

    /**
     * parseHex accepts either letter case, but formatHex always writes uppercase.
     */
    private static final HexFormat HEX_FORMAT = HexFormat.of().withUpperCase();

    public HexData() {
        this(ByteData.EMPTY);
    }

    public HexData {
        Objects.requireNonNull(value);
    }

    @Override
    public boolean isEmpty() {
        return value.isEmpty();
    }

    /**
     * Slices the hex text by character positions, clamped like Base64Data.subPart, and returns the
     * parsed bytes as Base64Data. Example: bytes 0A FF give "0AFF", and subPart(2, 2) yields the
     * single byte FF. A slice of odd length, such as 3, makes parseHex throw
     * IllegalArgumentException.
     */
    public Base64Data subPart(final int offset, final int length) {
        return toString().transform(string -> {
            final int actualOffset = Math.min(Math.max(0, offset), string.length());
            final int actualEnd = Math.min(Math.max(actualOffset, actualOffset + length), string.length());
            return string.substring(actualOffset, actualEnd);
        }).transform(hex -> Base64Data.fromByteArray(HEX_FORMAT.parseHex(hex)));
    }

    @Override
    public byte[] toByteArray() {
        return value.toByteArray();
    }

    @Override
    public ByteBuffer toByteBuffer() {
        return value.toByteBuffer();
    }

    @Override
    public ByteData toByteData() {
        return value;
    }

    @Override
    public String toString() {
        return HEX_FORMAT.formatHex(value.raw());
    }

    public static HexData fromByteArray(final byte[] value) {
        return HexData.fromByteData(ByteData.fromByteArray(value));
    }

    public static HexData fromByteBuffer(final ByteBuffer buffer) {
        return HexData.fromByteData(ByteData.fromByteBuffer(buffer));
    }

    public static HexData fromByteData(final ByteData value) {
        return new HexData(value);
    }

    public static HexData fromString(final String hexEncoded) throws IllegalArgumentException {
        return new HexData(new ByteData(HEX_FORMAT.parseHex(hexEncoded)));
    }
}
