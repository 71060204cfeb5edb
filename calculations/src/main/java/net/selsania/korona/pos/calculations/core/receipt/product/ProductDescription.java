/*
 * Description texts of a product, each carrying a Type and either bound to one language
 * (Localized) or valid for every language (Common). matches decides whether a description applies
 * to a set of requested languages. byPriorityOf orders descriptions so that localized texts in
 * preferred languages come first and everything else follows.
 */
package net.selsania.korona.pos.calculations.core.receipt.product;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.selsania.korona.pos.calculations.core.masterdata.LanguageReference;

import org.jspecify.annotations.NonNull;

public sealed interface ProductDescription extends Serializable {

  record Localized(
      Type type,
      String text,
      LanguageReference language
  ) implements ProductDescription {

    public Localized {
      Objects.requireNonNull(type);
      Objects.requireNonNull(text);
      Objects.requireNonNull(language);
    }

    @Override
    public boolean matches(Set<LanguageReference> languages) {
      // A localized description applies only when its own language is among the requested ones.
      return languages.contains(language);
    }

  }

  record Common(
      Type type,
      String text
  ) implements ProductDescription {

    public Common {
      Objects.requireNonNull(type);
      Objects.requireNonNull(text);
    }

    @Override
    public boolean matches(Set<LanguageReference> languages) {
      // A common description applies whatever languages are requested, even an empty set.
      return true;
    }

  }

  enum Type {
    ADDITIVES,
    ALLERGENS,
    CARE_INSTRUCTIONS,
    CERTIFICATE,
    DESCRIPTION,
    INFO_URL,
    INGREDIENTS,
    LABEL_TEXT,
    MANUAL,
    MANUFACTURER,
    NUTRITIONAL_VALUE,
    ORDER_TEXT,
    RECEIPT_TEXT,
    RECIPE,
    WARRANTY_TEXT
  }

  boolean matches(Set<LanguageReference> languages);

  String text();

  Type type();

  static Comparator<@NonNull ProductDescription> byPriorityOf(
      Map<LanguageReference, Integer> priorities
  ) {
    // Lower numbers sort first; a localized text whose language is in the map gets that language's
    // number, while common texts and unlisted languages all get Integer.MAX_VALUE and tie. With
    // priorities {de=0, en=1}, German sorts before English, and both sort before a common text.
    return Comparator.comparingInt(description -> description instanceof Localized localized
        ? priorities.getOrDefault(localized.language, Integer.MAX_VALUE)
        : Integer.MAX_VALUE);
  }

}
