/*
 * Holds raw signature bytes that enter and leave as Base64. `fromString` decodes Base64 text to
 * bytes, and `toString` re-encodes them, which is the form that appears in QR code text. `EMPTY`
 * wraps `ByteData.EMPTY`.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;

public record TransactionSignature(ByteData value) implements Serializable {

    public static final TransactionSignature EMPTY = new TransactionSignature(ByteData.EMPTY);


    public TransactionSignature {

        Objects.requireNonNull(value);
    }


    public Base64Data toBase64Data() {

        return Base64Data.fromByteData(value);
    }


    @Override
    public String toString() {

        // Encodes afresh on every call instead of caching the Base64 text.
        return toBase64Data().toString();
    }


    public static TransactionSignature fromBase64Data(Base64Data data) {

        return of(data.toByteData());
    }


    public static TransactionSignature fromString(String base64Encoded) {

        return fromBase64Data(Base64Data.fromString(base64Encoded));
    }


    public static TransactionSignature of(ByteData value) {

        return new TransactionSignature(value);
    }

}
