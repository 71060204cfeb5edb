/*
 * Bundles the six values that describe how one TSE signs: its reference, public key, signature
 * algorithm, log time format, process data encoding and description, none of them null. flushTo
 * writes them into a chained, self-typed Sink, and receiveFrom asks a Source for them, both in
 * that same order, so data written by a sink can only be read back by a source that follows it.
 * IDENTITY fills the format and encoding with defined values, UNIX time and UTF-8, rather than
 * leaving them empty.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogTimeFormat;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessDataEncoding;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.PublicKey;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.SignatureAlgorithm;

import org.jspecify.annotations.NonNull;

/**
 * What a signature of a specific TSE is made with: the TSE itself, its key, its algorithm and
 * formats, and its description.
 */
public record TseData(
    TseReference tseReference,
    PublicKey publicKey,
    SignatureAlgorithm signatureAlgorithm,
    LogTimeFormat logTimeFormat,
    ProcessDataEncoding processDataEncoding,
    String description) implements Serializable {

    /**
     * Self-typed so each flush returns the concrete sink and the calls can be chained.
     */
    public interface Sink<T extends Sink<T>> {

        T flushTseReference(TseReference value);

        T flushPublicKey(PublicKey value);

        T flushSignatureAlgorithm(SignatureAlgorithm value);

        T flushLogTimeFormat(LogTimeFormat value);

        T flushProcessDataEncoding(ProcessDataEncoding value);

        T flushDescription(String value);
    }

    public interface Source {

        TseReference receiveTseReference();

        PublicKey receivePublicKey();

        SignatureAlgorithm receiveSignatureAlgorithm();

        LogTimeFormat receiveLogTimeFormat();

        ProcessDataEncoding receiveProcessDataEncoding();

        String receiveDescription();
    }

    /**
     * Stands for "no TSE information": the zero reference, no key and no algorithm.
     */
    public static final TseData IDENTITY = TseData.of(
        TseReference.ZERO,
        PublicKey.EMPTY,
        SignatureAlgorithm.NONE,
        LogTimeFormat.Defined.UNIX_TIME,
        ProcessDataEncoding.Defined.UTF_8,
        "");

    /**
     * Rejects a null in any of the six components with NullPointerException. of and receiveFrom
     * both go through here, so a Source must never answer null, not even for the description.
     */
    public TseData {
        Objects.requireNonNull(tseReference);
        Objects.requireNonNull(publicKey);
        Objects.requireNonNull(signatureAlgorithm);
        Objects.requireNonNull(logTimeFormat);
        Objects.requireNonNull(processDataEncoding);
        Objects.requireNonNull(description);
    }

    /**
     * The values are written in component order.
     */
    public <T extends @NonNull Sink<T>> T flushTo(final T dataSink) {

        // Each of the six flushes continues on the sink the previous one returned. The value
        // handed back is whatever flushDescription returned, which may be a different object from
        // dataSink.
        return dataSink
            .flushTseReference(tseReference)
            .flushPublicKey(publicKey)
            .flushSignatureAlgorithm(signatureAlgorithm)
            .flushLogTimeFormat(logTimeFormat)
            .flushProcessDataEncoding(processDataEncoding)
            .flushDescription(description);
    }

    public static TseData of(
        final TseReference tseReference,
        final PublicKey publicKey,
        final SignatureAlgorithm signatureAlgorithm,
        final LogTimeFormat logTimeFormat,
        final ProcessDataEncoding processDataEncoding,
        final String description) {

        return new TseData(tseReference, publicKey, signatureAlgorithm, logTimeFormat, processDataEncoding, description);
    }

    /**
     * The values are received in component order.
     */
    public static TseData receiveFrom(final Source dataSource) {

        // The six receive calls run left to right, once each, in the order flushTo writes. If one
        // of them throws, no TseData is built.
        return TseData.of(
            dataSource.receiveTseReference(),
            dataSource.receivePublicKey(),
            dataSource.receiveSignatureAlgorithm(),
            dataSource.receiveLogTimeFormat(),
            dataSource.receiveProcessDataEncoding(),
            dataSource.receiveDescription());
    }
}
