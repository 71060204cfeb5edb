package net.selsania.korona.pos.fiskus.de.tse.service;

import java.util.Objects;
import java.util.UUID;

/**
 * Uniquely identifies a TSE among all possible TSEs of the same technical
 * versions.
 */
public record TseUid(UUID value) implements UidValue {

    /**
     * The all-zero UUID, for which isZero() is true and which TseReference.toString leaves out.
     */
    public static final TseUid ZERO = new TseUid(new UUID(0, 0));

    public TseUid {
        Objects.requireNonNull(value);
    }

    @Override
    public String toString() {

        return value.toString();
    }

    public static TseUid of(final UUID value) {

        return new TseUid(value);
    }
}
