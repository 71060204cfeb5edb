/*
 * Marks a UUID-backed id; isZero is true only when both 64-bit halves are zero, as in new UUID(0,
 * 0).
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.UUID;

public interface UidValue extends Serializable {

    UUID value();

    public default boolean isZero() {

        final var v = value();
        return v.getLeastSignificantBits() == 0 && v.getMostSignificantBits() == 0;
    }
}
