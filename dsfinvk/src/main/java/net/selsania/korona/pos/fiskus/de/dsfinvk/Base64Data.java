/*
 * Wraps a ByteData and presents it as standard Base64 text: toString encodes the wrapped bytes,
 * fromString decodes text back, and the byte accessors hand off to the wrapped ByteData. The
 * compact constructor rejects null, while EMPTY and the no-argument constructor hold
 * ByteData.EMPTY.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Objects;

public record Base64Data(ByteData value) implements BinaryTextData {

    public static final Base64Data EMPTY = new Base64Data();

    public Base64Data() {
        this(ByteData.EMPTY);
    }

    public Base64Data {
        Objects.requireNonNull(value);
    }

    @Override
    public boolean isEmpty() {
        return value.isEmpty();
    }

    /**
     * Offset and length count Base64 characters, not bytes. The range is clamped into the text,
     * and a negative length gives an empty part. The slice is then decoded again, so fromString
     * throws IllegalArgumentException when the slice is not valid Base64. Example: three bytes
     * encode to four characters, and subPart(0, 4) returns those same three bytes.
     */
    public Base64Data subPart(final int offset, final int length) {
        return toString().transform(string -> {
            final int actualOffset = Math.min(Math.max(0, offset), string.length());
            final int actualEnd = Math.min(Math.max(actualOffset, actualOffset + length), string.length());
            return string.substring(actualOffset, actualEnd);
        }).transform(Base64Data::fromString);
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
        return Base64.getEncoder().encodeToString(value.raw());
    }

    public static Base64Data fromByteArray(final byte[] value) {
        return Base64Data.fromByteData(ByteData.fromByteArray(value));
    }

    public static Base64Data fromByteBuffer(final ByteBuffer buffer) {
        return Base64Data.fromByteData(ByteData.fromByteBuffer(buffer));
    }

    public static Base64Data fromByteData(final ByteData value) {
        return new Base64Data(value);
    }

    public static Base64Data fromString(final String base64Encoded) throws IllegalArgumentException {
        return new Base64Data(new ByteData(Base64.getDecoder().decode(base64Encoded)));
    }
}
