/*
 * Bundles a CertificateData with a StateData as one non-null, serializable value. The pair passes
 * through Source and Sink with the certificate first.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

public record SetupResultData(CertificateData certificate, StateData state) implements Serializable {
    public SetupResultData {
        Objects.requireNonNull(certificate);
        Objects.requireNonNull(state);
    }

    public static SetupResultData of(CertificateData certificate, StateData state) {
        return new SetupResultData(certificate, state);
    }

    public interface Source {
        CertificateData receiveCertificate();

        StateData receiveState();
    }

    public interface Sink<T extends Sink<T>> {
        T flushCertificate(CertificateData certificateData);

        T flushState(StateData stateData);
    }

    /**
     * The sink receives the two nested records whole; their own fields are not flattened into this
     * sink.
     */
    public <T extends @NonNull Sink<T>> T flushTo(T sink) {
        return sink.flushCertificate(this.certificate).flushState(this.state);
    }

    /**
     * Reads the certificate before the state, because arguments are evaluated from left to right.
     */
    public static SetupResultData receiveFrom(Source source) {
        return of(source.receiveCertificate(), source.receiveState());
    }
}
