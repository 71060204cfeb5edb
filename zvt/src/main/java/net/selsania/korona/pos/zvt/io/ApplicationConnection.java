/*
 * Wraps a TransportConnection to exchange DataUnit messages with a remote terminal, using two
 * default read timeouts. T3 bounds the reply read after a send, and T4 bounds a standalone
 * receive. A Builder fixes the timeouts and wraps an existing transport, while its Factory
 * subclass also opens the transport. Any send or receive that fails with IOException closes the
 * transport before rethrowing, so the connection is not used again after an I/O error.
 */
package net.selsania.korona.pos.zvt.io;

import java.io.Closeable;
import java.io.IOException;
import java.time.Duration;
import java.util.Objects;

import net.selsania.korona.pos.zvt.io.transport.TransportConnection;

import org.jspecify.annotations.Nullable;

/**
 * A connection to send and receive Data Units
 */
public final class ApplicationConnection implements Closeable {

    public static class Builder {

        private Duration timeout3 = Duration.ofSeconds(5); // default T3
        private Duration timeout4 = Duration.ofSeconds(180); // default T4

        /**
         * Package-private; instances come from the static build methods.
         */
        Builder() {
            super();
        }

        public ApplicationConnection create(TransportConnection transportConnection) {
            return new ApplicationConnection(transportConnection, timeout3, timeout4);
        }

        public Builder timeout3(Duration value) {
            this.timeout3 = Objects.requireNonNull(value);
            return this;
        }

        /**
         * The name treats zero as no time limit; the value reaches readDataUnit as 0 ms.
         */
        public Builder timeout3Indefinite() {
            return timeout3(Duration.ZERO);
        }

        public Builder timeout4(Duration value) {
            this.timeout4 = Objects.requireNonNull(value);
            return this;
        }

        public Builder timeout4Indefinite() {
            return timeout4(Duration.ZERO);
        }
    }

    /**
     * The overrides return Factory, so a chain of timeout calls can still end in connect().
     */
    public static final class Factory extends Builder {

        private final TransportConnection.Factory transportConnectionBuilder;

        Factory(TransportConnection.Factory transportConnectionBuilder) {
            super();
            this.transportConnectionBuilder = Objects.requireNonNull(transportConnectionBuilder);
        }

        /**
         * Opens a fresh transport on each call and applies the timeouts set so far; if opening
         * fails, the IOException propagates and no connection is created.
         */
        public ApplicationConnection connect() throws IOException {
            return create(transportConnectionBuilder.connect());
        }

        @Override
        public Factory timeout3(Duration value) {
            super.timeout3(value);
            return this;
        }

        @Override
        public Factory timeout4(Duration value) {
            super.timeout4(value);
            return this;
        }

        @Override
        public Factory timeout3Indefinite() {
            super.timeout3Indefinite();
            return this;
        }

        @Override
        public Factory timeout4Indefinite() {
            super.timeout4Indefinite();
            return this;
        }
    }

    private final long defaultT3Millis;
    private final long defaultT4Millis;
    private final TransportConnection transportConnection;

    ApplicationConnection(TransportConnection transportConnection, Duration defaultT3, Duration defaultT4) {
        this.transportConnection = Objects.requireNonNull(transportConnection);
        // Converted once to milliseconds; Duration.toMillis throws ArithmeticException for a
        // duration too large for a long.
        this.defaultT3Millis = defaultT3.toMillis();
        this.defaultT4Millis = defaultT4.toMillis();
    }

    /**
     * Close the underlying transport connection.
     */
    @Override
    public void close() throws IOException {
        transportConnection.close();
    }

    public TransportConnection getTransportConnection() {
        return transportConnection;
    }

    /**
     * Interrupt a blocked read.
     */
    public void interruptRead() {
        transportConnection.interruptRead();
    }

    public boolean isOpen() {
        return transportConnection.isOpen();
    }

    /**
     * Receive a single message from remote, blocking, with T4 timeout.
     */
    public @Nullable DataUnit receiveMessage() throws IOException {
        // A null from readDataUnit is passed through unchanged.
        return receiveMessage(defaultT4Millis);
    }

    /**
     * Receive a single message from remote, blocking, with optional timeout.
     */
    public @Nullable DataUnit receiveMessage(long timeoutMillis) throws IOException {
        try {
            return transportConnection.readDataUnit(timeoutMillis);
        } catch (IOException e) {
            close(); // Do not reuse closed connection
            throw e;
        }
    }

    /**
     * Send a single message to remote and receive the response with T3 timeout.
     */
    public @Nullable DataUnit sendMessage(DataUnit message) throws IOException {
        return sendMessage(message, defaultT3Millis);
    }

    /**
     * Send a single message to remote and receive the response with optional timeout
     */
    public @Nullable DataUnit sendMessage(DataUnit message, long timeoutMillis) throws IOException {
        try {
            transportConnection.writeDataUnit(message);
            // The reply is read only after the write completes; a failure in either step closes
            // the transport.
            return transportConnection.readDataUnit(timeoutMillis);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * Writes only and reads nothing back, unlike sendMessage.
     */
    public void sendResponse(DataUnit response) throws IOException {
        try {
            transportConnection.writeDataUnit(response);
        } catch (IOException e) {
            close(); // Do not reuse closed connection
            throw e;
        }
    }

    public static Builder build() {
        return new Builder();
    }

    /**
     * The Factory keeps the transport factory, so connect() can be called more than once.
     */
    public static Factory build(TransportConnection.Factory transportConnectionBuilder) {
        return new Factory(transportConnectionBuilder);
    }
}
