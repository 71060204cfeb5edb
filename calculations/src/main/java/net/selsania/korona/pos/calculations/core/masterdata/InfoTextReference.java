package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link InfoText} instance.
 *
 * @param id     {@link InfoText#id() InfoText.id()}
 * @param lid    {@link InfoText#lid() InfoText.lid()}
 * @param number {@link InfoText#number() InfoText.number()}
 * @param name   {@link InfoText#name() InfoText.name()}
 */
public record InfoTextReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<InfoTextReference> {

   /**
    * Rejects a null id, number or name, and accepts empty strings.
    */
   public InfoTextReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Sets lid to 0, the same value as EMPTY_LID.
    */
   public InfoTextReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
