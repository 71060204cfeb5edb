/*
 * Gives a common view of byte content rendered as text, with Base64Data and HexData as its only
 * implementations.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.io.Serializable;
import java.nio.ByteBuffer;

public sealed interface BinaryTextData extends Serializable permits Base64Data, HexData {

    boolean isEmpty();

    byte[] toByteArray();

    ByteBuffer toByteBuffer();

    ByteData toByteData();
}
