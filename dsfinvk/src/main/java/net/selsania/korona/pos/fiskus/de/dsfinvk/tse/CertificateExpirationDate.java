package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;

import org.jspecify.annotations.NonNull;

/**
 * Alias for {@link DateTimeData} to refer to a TSE certificates expiration date.
 *
 */
public record CertificateExpirationDate(DateTimeData value) implements Comparable<@NonNull CertificateExpirationDate>, Serializable {
    public static final CertificateExpirationDate EPOCH = new CertificateExpirationDate(DateTimeData.EPOCH);
    public CertificateExpirationDate {
        Objects.requireNonNull(value);
    }
    @Override
    public int compareTo(CertificateExpirationDate other) {
        // Ordering follows DateTimeData, so earlier expirations sort first.
        return this.value.compareTo(other.value);
    }
    @Override
    public String toString() {
        return value.toString();
    }
    public static CertificateExpirationDate of(DateTimeData value) {
        return new CertificateExpirationDate(Objects.requireNonNull(value));
    }
    /**
     * Extracts a certificates expiration date from a {@link LogMessageCertificate} (signature certificate).
     * <p>Note: It is not checked, whether {@code logMessageCertificate} is a signature certificate or not.
     *
     * @param logMessageCertificate The certificate whose expiration date is requested.
     * @return The certificates expiration as a {@link CertificateExpirationDate}.
     * @throws CertificateException In case an invalid/unsupported certificate was passed.
     */
    public static CertificateExpirationDate tryToExtractFrom(LogMessageCertificate logMessageCertificate) throws CertificateException {
        // Parses the bytes as an X.509 certificate and uses its notAfter date. Bytes that cannot
        // be parsed throw CertificateException.
        return CertificateExpirationDate.of(DateTimeData.fromInstant(
                ((X509Certificate) Certificates.X509.factory().generateCertificate(logMessageCertificate.value().toInputStream()))
                        .getNotAfter()
                        .toInstant()
        ));
    }
    /**
     * Each factory is created once, when the enum is initialized, and then shared by every
     * extraction. If the platform cannot supply the X.509 type, the failure surfaces as
     * IllegalStateException on first use.
     */
    private enum Certificates {
        X509("X.509");
        private final CertificateFactory factory;
        Certificates(String type) {
            try {
                this.factory = CertificateFactory.getInstance(type);
            } catch (CertificateException e) {
                throw new IllegalStateException(type + " certificate factory required.", e);
            }
        }
        CertificateFactory factory() {
            return factory;
        }
    }
}
