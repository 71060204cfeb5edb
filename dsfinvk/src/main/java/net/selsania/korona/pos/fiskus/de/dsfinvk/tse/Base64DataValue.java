/*
 * Wraps a ByteData payload; the emptiness check and the Base64Data conversion are both derived
 * from value() alone.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;

public interface Base64DataValue extends Serializable {
    default boolean isEmpty() {
        return value().isEmpty();
    }

    default Base64Data toBase64Data() {
        return new Base64Data(value());
    }

    ByteData value();
}
