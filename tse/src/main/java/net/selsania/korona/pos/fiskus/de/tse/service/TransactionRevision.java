package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;

/**
 * Counts the changes of a transaction at TSEs that keep revisions: a start is revision ONE, and
 * each update or finish names the next one.
 */
public record TransactionRevision(long value) implements Serializable {

    public static final TransactionRevision ZERO = new TransactionRevision(0L);

    public static final TransactionRevision ONE = new TransactionRevision(1L);

    public TransactionRevision next() {

        return new TransactionRevision(value + 1);
    }

    @Override
    public String toString() {

        return Long.toString(value);
    }

    public static TransactionRevision of(final long value) {

        return new TransactionRevision(value);
    }
}
