/*
 * Wraps the raw bytes of a public key. Factories accept Base64 text or `Base64Data` and decode it
 * to bytes, and `EMPTY` wraps `ByteData.EMPTY`.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;

public record PublicKey(ByteData value) implements Base64DataValue {

    public static final PublicKey EMPTY = new PublicKey();


    public PublicKey()

    {

        this(ByteData.EMPTY);
    }


    /**
     * Rejects a null value with `NullPointerException`, so the no-arg constructor, `EMPTY` and
     * every factory produce a non-null byte holder.
     */
    public PublicKey {

        Objects.requireNonNull(value);
    }


    public static PublicKey fromBase64Data(Base64Data data) {

        return of(data.toByteData());
    }


    public static PublicKey fromString(String base64Encoded) {

        return fromBase64Data(Base64Data.fromString(base64Encoded));
    }


    public static PublicKey of(ByteData value) {

        return new PublicKey(value);
    }

}
