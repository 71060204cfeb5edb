package net.selsania.korona.pos.zvt.io.transport;

import java.io.IOException;

/**
 * A failure of the transport layer: the peer did not acknowledge, or sent an invalid data unit.
 */
public class TransportException extends IOException {

    private static final long serialVersionUID = 1L;

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
