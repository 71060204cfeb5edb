/*
 * Pairs a log message certificate with its expiration date as an immutable, null-free value. It
 * moves through Source and Sink in a fixed order: the certificate first, then the expiration date.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.CertificateExpirationDate;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogMessageCertificate;

import org.jspecify.annotations.NonNull;

public record CertificateData(LogMessageCertificate logMessageCertificate, CertificateExpirationDate certificateExpirationDate) implements Serializable {
    public CertificateData {
        Objects.requireNonNull(logMessageCertificate);
        Objects.requireNonNull(certificateExpirationDate);
    }

    public static CertificateData of(LogMessageCertificate logMessageCertificate, CertificateExpirationDate certificateExpirationDate) {
        return new CertificateData(logMessageCertificate, certificateExpirationDate);
    }

    /**
     * Default value built from the EMPTY certificate and the EPOCH expiration date.
     */
    public static final CertificateData IDENTITY = of(LogMessageCertificate.EMPTY, CertificateExpirationDate.EPOCH);

    public interface Source {
        LogMessageCertificate receiveLogMessageCertificate();

        CertificateExpirationDate receiveCertificateExpirationDate();
    }

    public interface Sink<T extends Sink<T>> {
        T flushLogMessageCertificate(LogMessageCertificate logMessageCertificate);

        T flushCertificateExpirationDate(CertificateExpirationDate certificateExpirationDate);
    }

    /**
     * Each flush call goes to the sink the previous call returned, and the last sink is returned
     * to the caller.
     */
    public <T extends @NonNull Sink<T>> T flushTo(T sink) {
        return sink.flushLogMessageCertificate(this.logMessageCertificate).flushCertificateExpirationDate(this.certificateExpirationDate);
    }

    /**
     * Reads the certificate before the expiration date, because Java evaluates arguments from left
     * to right.
     */
    public static CertificateData receiveFrom(Source source) {
        return of(source.receiveLogMessageCertificate(), source.receiveCertificateExpirationDate());
    }
}
