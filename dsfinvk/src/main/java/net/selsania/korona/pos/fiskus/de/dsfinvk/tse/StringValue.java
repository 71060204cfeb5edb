/*
 * Marker with no members beyond `Serializable`, implemented by `SignatureAlgorithm.Undefined`.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;

public interface StringValue extends Serializable

{
}
