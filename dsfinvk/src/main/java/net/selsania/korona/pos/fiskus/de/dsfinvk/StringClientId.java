/*
 * Holds a non-null text client id whose byte form is its UTF-8 encoding. Both factories reject
 * empty input with IllegalArgumentException, while the constructor itself only rejects null.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

public record StringClientId(String value) implements ClientId {

    public StringClientId {
        Objects.requireNonNull(value);
    }

    @Override
    public ByteData toByteData() {
        return ByteData.fromByteArray(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * new String replaces malformed UTF-8 sequences with the replacement character rather than
     * failing.
     */
    public static StringClientId fromByteData(final ByteData bytes) {
        if (bytes.isEmpty()) {
            throw new IllegalArgumentException("Client-Id must not be empty");
        }
        return new StringClientId(new String(bytes.raw(), StandardCharsets.UTF_8));
    }

    public static StringClientId fromString(final String text) {
        if (text.isEmpty()) {
            throw new IllegalArgumentException("Client-Id must not be empty");
        }
        return new StringClientId(text);
    }
}
