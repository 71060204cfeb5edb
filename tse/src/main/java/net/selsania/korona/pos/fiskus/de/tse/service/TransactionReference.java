package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionNumber;

/**
 * Identifies a transaction at its TSE: by number, and for TSEs that count revisions and give
 * transactions their own id, by revision and uid too.
 */
public record TransactionReference(
    TransactionNumber number,
    TransactionRevision revision,
    TransactionUid uid) implements Serializable {

    public interface Source {

        TransactionNumber receiveNumber();

        TransactionRevision receiveRevision();

        TransactionUid receiveUid();
    }

    public static final TransactionReference ZERO = TransactionReference.of(TransactionNumber.ZERO);

    public TransactionReference {
        Objects.requireNonNull(number);
        Objects.requireNonNull(revision);
        Objects.requireNonNull(uid);
    }

    /**
     * For TSEs that know a transaction by its number alone: revision and uid are zero.
     */
    public static TransactionReference of(final TransactionNumber number) {

        return new TransactionReference(number, TransactionRevision.ZERO, TransactionUid.ZERO);
    }

    public static TransactionReference of(
        final TransactionNumber number,
        final TransactionRevision revision,
        final TransactionUid uid) {

        return new TransactionReference(number, revision, uid);
    }

    public static TransactionReference receiveFrom(final Source dataSource) {

        return TransactionReference.of(
            dataSource.receiveNumber(),
            dataSource.receiveRevision(),
            dataSource.receiveUid());
    }
}
