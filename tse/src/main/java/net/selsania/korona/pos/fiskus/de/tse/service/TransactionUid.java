package net.selsania.korona.pos.fiskus.de.tse.service;

import java.util.Objects;
import java.util.UUID;

/**
 * The id a TSE gives a transaction, where it has one; ZERO otherwise.
 */
public record TransactionUid(UUID value) implements UidValue {

    public static final TransactionUid ZERO = of(new UUID(0, 0));

    public TransactionUid {
        Objects.requireNonNull(value);
    }

    public static TransactionUid of(UUID value) {
        return new TransactionUid(value);
    }

    @Override
    public String toString() {
        return this.value.toString();
    }
}
