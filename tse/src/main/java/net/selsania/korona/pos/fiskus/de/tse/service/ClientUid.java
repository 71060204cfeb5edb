/*
 * Wraps a non-null UUID as a UidValue; toString gives the plain UUID text.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.util.Objects;
import java.util.UUID;

public record ClientUid(UUID value) implements UidValue {
    /**
     * Built from two zero longs; ClientReference.parseFromString uses it when the text has no uid
     * part.
     */
    public static final ClientUid ZERO = of(new UUID(0, 0));

    public ClientUid {
        Objects.requireNonNull(value);
    }

    public static ClientUid of(UUID value) {
        return new ClientUid(value);
    }

    @Override
    public String toString() {
        return this.value.toString();
    }
}
