/*
 * Wraps the bytes of a log message certificate. It can be built from raw bytes, from Base64Data or
 * from a Base64 string, and EMPTY holds ByteData.EMPTY.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;

public record LogMessageCertificate(ByteData value) implements Base64DataValue {
    public static final LogMessageCertificate EMPTY = new LogMessageCertificate();
    /**
     * No-argument form used by EMPTY; the compact constructor still rejects a null value.
     */
    public LogMessageCertificate() {
        this(ByteData.EMPTY);
    }
    public LogMessageCertificate {
        Objects.requireNonNull(value);
    }
    public static LogMessageCertificate fromBase64Data(Base64Data data) {
        return of(data.toByteData());
    }
    public static LogMessageCertificate fromString(String base64Encoded) {
        return fromBase64Data(Base64Data.fromString(base64Encoded));
    }
    public static LogMessageCertificate of(ByteData value) {
        return new LogMessageCertificate(value);
    }
}
