package net.selsania.korona.pos.calculations.core.masterdata;

import java.util.Objects;
import java.util.UUID;

/**
 * An immutable reference to a {@link AdditionalReceiptInfoType} instance.
 *
 * @param id     {@link AdditionalReceiptInfoType#id() AdditionalReceiptInfoType.id()}
 * @param lid    {@link AdditionalReceiptInfoType#lid() AdditionalReceiptInfoType.lid()}
 * @param number {@link AdditionalReceiptInfoType#number() AdditionalReceiptInfoType.number()}
 * @param name   {@link AdditionalReceiptInfoType#name() AdditionalReceiptInfoType.name()}
 */
public record AdditionalReceiptInfoTypeReference(UUID id, long lid, String number, String name)
      implements MasterDataObjectReference<AdditionalReceiptInfoTypeReference> {

   /**
    * Rejects a null id, number or name, but accepts empty strings.
    */
   public AdditionalReceiptInfoTypeReference {
      Objects.requireNonNull(id);
      Objects.requireNonNull(number);
      Objects.requireNonNull(name);
   }

   /**
    * Use this constructor when no lid is known. The lid is set to 0, the same value as EMPTY_LID.
    */
   public AdditionalReceiptInfoTypeReference(UUID id, String number, String name) {
      this(id, 0, number, name);
   }
}
