package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link Language} instance.
 *
 * @param id     {@link Language#id() Language.id()}
 * @param lid    {@link Language#lid() Language.lid()}
 * @param number {@link Language#number() Language.number()}
 * @param name   {@link Language#name() Language.name()}
 */
public record LanguageReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<LanguageReference> {

   /**
    * Requires non-null id, number and name, while empty strings pass.
    */
   public LanguageReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * The lid defaults to 0, matching EMPTY_LID.
    */
   public LanguageReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
