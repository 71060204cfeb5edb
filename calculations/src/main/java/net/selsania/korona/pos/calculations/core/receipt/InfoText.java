/*
 * A manual text is identified by an arbitrary identifier object and a defined text by its master
 * data reference. Both kinds require non-null text and a non-null Maybe for the image, so callers
 * that need only the text can use the shared accessor.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.Maybe;
import net.selsania.korona.pos.calculations.core.masterdata.InfoTextReference;

/// Info text, either defined in the master data or entered manually, with an optional image.
public sealed interface InfoText extends Serializable {
  record Manual(
      Object identifier,
      String text,
      Maybe<Image> image
  ) implements InfoText, Identified {
    public Manual {
      Objects.requireNonNull(identifier);
      Objects.requireNonNull(text);
      Objects.requireNonNull(image);
    }
  }

  record Defined(
      InfoTextReference reference,
      String text,
      Maybe<Image> image
  ) implements InfoText, MasterDataObject<InfoTextReference> {
    public Defined {
      Objects.requireNonNull(reference);
      Objects.requireNonNull(text);
      Objects.requireNonNull(image);
    }
  }

  String text();
}
