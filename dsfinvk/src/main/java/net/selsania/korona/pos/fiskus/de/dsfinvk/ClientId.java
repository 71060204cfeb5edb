/*
 * Lets client identifiers be either StringClientId or UuidClientId. Each must give its own equals,
 * hashCode, text form and ByteData form.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.io.Serializable;

import org.jspecify.annotations.Nullable;

public sealed interface ClientId extends Serializable permits StringClientId, UuidClientId {

    @Override
    boolean equals(final @Nullable Object other);

    @Override
    int hashCode();

    ByteData toByteData();

    @Override
    String toString();
}
