/*
 * Gives master data objects id, lid, name and number accessors that read from their reference, so
 * implementors only need to supply reference().
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.util.UUID;

import net.selsania.korona.pos.calculations.core.masterdata.MasterDataObjectReference;

import org.jspecify.annotations.NonNull;

public interface MasterDataObject<T extends MasterDataObjectReference<T>> {
  @NonNull T reference();

  default UUID id() {
    return reference().id();
  }

  default long lid() {
    return reference().lid();
  }

  default String name() {
    return reference().name();
  }

  default String number() {
    return reference().number();
  }
}
