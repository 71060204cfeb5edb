/*
 * Holds the four values a TSE returns for one step of a transaction: reference, log time,
 * signature counter and signature, none of them null. flushTo writes them out through a chained,
 * self-typed Sink, and receiveFrom rebuilds a record by asking a Source for them, both in that
 * same order, so a Source that reads back what a Sink wrote has to keep it. map yields a new
 * record by passing each component through a Mapping and leaves this record as it is.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionLogTime;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionSignature;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionSignatureCounter;

import org.jspecify.annotations.NonNull;

/**
 * What a TSE answers to a start, update or finish of a transaction.
 */
public record TransactionData(
    TransactionReference transactionReference,
    TransactionLogTime logTime,
    TransactionSignatureCounter signatureCounter,
    TransactionSignature signature) implements Serializable {

    /**
     * All defaults return the value unchanged, so an implementation overrides only the part it
     * needs to change.
     */
    public interface Mapping {

        default TransactionReference mapTransactionReference(final TransactionReference value) {

            return value;
        }

        default TransactionLogTime mapLogTime(final TransactionLogTime value) {

            return value;
        }

        default TransactionSignatureCounter mapSignatureCounter(final TransactionSignatureCounter value) {

            return value;
        }

        default TransactionSignature mapSignature(final TransactionSignature value) {

            return value;
        }
    }

    /**
     * Self-typed so each flush returns the concrete sink and the calls can be chained.
     */
    public interface Sink<T extends Sink<T>> {

        T flushTransactionReference(TransactionReference value);

        T flushLogTime(TransactionLogTime value);

        T flushSignatureCounter(TransactionSignatureCounter value);

        T flushSignature(TransactionSignature value);
    }

    public interface Source {

        TransactionReference receiveTransactionReference();

        TransactionLogTime receiveLogTime();

        TransactionSignatureCounter receiveSignatureCounter();

        TransactionSignature receiveSignature();
    }

    /**
     * Stands for "no transaction at the TSE yet".
     */
    public static final TransactionData IDENTITY = TransactionData.of(
        TransactionReference.ZERO,
        TransactionLogTime.EPOCH,
        TransactionSignatureCounter.ZERO,
        TransactionSignature.EMPTY);

    /**
     * A null in any component throws NullPointerException. Because of, map and receiveFrom all end
     * up here, a Mapping or Source that returns null fails at this point too.
     */
    public TransactionData {
        Objects.requireNonNull(transactionReference);
        Objects.requireNonNull(logTime);
        Objects.requireNonNull(signatureCounter);
        Objects.requireNonNull(signature);
    }

    /**
     * The values are written in component order.
     */
    public <T extends @NonNull Sink<T>> T flushTo(final T dataSink) {

        // Each flush is called on the sink the previous flush returned, so a sink that hands back
        // a new instance still gets all four values in order. The caller gets the sink that
        // flushSignature returned.
        return dataSink
            .flushTransactionReference(transactionReference)
            .flushLogTime(logTime)
            .flushSignatureCounter(signatureCounter)
            .flushSignature(signature);
    }

    public TransactionData map(final Mapping mapping) {

        // Java evaluates these arguments left to right, so the mappings run reference first and
        // signature last. A Mapping that overrides only mapSignature gives a copy whose other
        // three components are the same objects.
        return TransactionData.of(
            mapping.mapTransactionReference(transactionReference),
            mapping.mapLogTime(logTime),
            mapping.mapSignatureCounter(signatureCounter),
            mapping.mapSignature(signature));
    }

    public static TransactionData of(
        final TransactionReference transactionReference,
        final TransactionLogTime logTime,
        final TransactionSignatureCounter signatureCounter,
        final TransactionSignature signature) {

        return new TransactionData(transactionReference, logTime, signatureCounter, signature);
    }

    /**
     * The values are received in component order.
     */
    public static TransactionData receiveFrom(final Source dataSource) {

        // Arguments are evaluated left to right, so the Source is asked once for each value in the
        // order flushTo writes them. A receive that throws leaves no partly built record behind.
        return TransactionData.of(
            dataSource.receiveTransactionReference(),
            dataSource.receiveLogTime(),
            dataSource.receiveSignatureCounter(),
            dataSource.receiveSignature());
    }
}
