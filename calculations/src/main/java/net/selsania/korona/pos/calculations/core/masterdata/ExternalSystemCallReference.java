package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link ExternalSystemCall} instance.
 *
 * @param id     {@link ExternalSystemCall#id() ExternalSystemCall.id()}
 * @param lid    {@link ExternalSystemCall#lid() ExternalSystemCall.lid()}
 * @param number {@link ExternalSystemCall#number() ExternalSystemCall.number()}
 * @param name   {@link ExternalSystemCall#name() ExternalSystemCall.name()}
 */
public record ExternalSystemCallReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<ExternalSystemCallReference> {

   /**
    * Requires non-null id, number and name. Empty strings remain valid, as used by
    * Creation.none().
    */
   public ExternalSystemCallReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Without a lid argument the reference gets 0, which equals EMPTY_LID.
    */
   public ExternalSystemCallReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
