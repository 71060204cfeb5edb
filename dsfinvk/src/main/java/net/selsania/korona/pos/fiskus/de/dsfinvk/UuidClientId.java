/*
 * Wraps a non-null UUID as a client ID that has a 16-byte binary form and a 26-character ZBase32
 * text form, and each static factory reverses one of these conversions.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.UUID;

/**
 * UUID-basierte {@link ClientId}.
 *
 * @param uuid {@link UUID}
 */
public record UuidClientId(UUID uuid) implements ClientId {

    public static final UuidClientId ZERO = new UuidClientId(new UUID(0, 0));

    // Interfaces ----------------------------------------------------------------------------------------------------

    @Override
    public ByteData toByteData() {
        // ByteBuffer is big-endian by default, so the most significant long fills bytes 0 to 7 and
        // the least significant long fills bytes 8 to 15, which is the order fromByteData reads
        // back.
        final var buf = ByteBuffer.allocate(16);
        buf.putLong(uuid.getMostSignificantBits());
        buf.putLong(uuid.getLeastSignificantBits());

        return ByteData.fromByteBuffer(buf);
    }

    // Überschreibungen ----------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return new ZBase32Uuid(this.uuid).toString();
    }

    // Verhalten -----------------------------------------------------------------------------------------------------

    public UUID toUuid() {
        return this.uuid;
    }

    // Static Factories ----------------------------------------------------------------------------------------------

    public static UuidClientId fromByteData(ByteData bytes) {
        // Only the first 16 bytes are used; Java evaluates the two getLong calls left to right, so
        // the first one supplies the most significant bits.
        final var buf = bytes.part(0, 16).toByteBuffer();

        return new UuidClientId(new UUID(buf.getLong(), buf.getLong()));
    }

    public static UuidClientId fromString(String text) {
        final var uuid = ZBase32Uuid.fromString(text).toUuid();

        return new UuidClientId(uuid);
    }

    public static UuidClientId fromUuid(UUID uuid) {
        return new UuidClientId(uuid);
    }

    // Creation ------------------------------------------------------------------------------------------------------

    public UuidClientId {
        // Rejecting null here lets toString, toByteData and toUuid rely on a UUID being present.
        Objects.requireNonNull(uuid);
    }
}
