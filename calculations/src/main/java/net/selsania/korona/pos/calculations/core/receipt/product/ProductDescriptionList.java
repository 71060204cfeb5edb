/*
 * Immutable ordered list of product descriptions with lookup of a text by description type. When
 * the localization lists no languages, only common texts are searched. Otherwise, localized texts
 * in the listed languages and common texts compete, and the earliest listed language wins. An
 * empty Optional means no description fits.
 */
package net.selsania.korona.pos.calculations.core.receipt.product;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.selsania.korona.pos.calculations.core.masterdata.LanguageReference;
import net.selsania.korona.pos.calculations.core.receipt.Localization;

import org.jspecify.annotations.NonNull;

public record ProductDescriptionList(
    List<@NonNull ProductDescription> descriptions
) implements Serializable {

  public static final ProductDescriptionList EMPTY = new ProductDescriptionList(List.of());

  public ProductDescriptionList {
    descriptions = List.copyOf(descriptions);
  }

  public ProductDescriptionList(@NonNull ProductDescription... descriptions) {
    this(List.of(descriptions));
  }

  /**
   * Delegates to the localized overload with Localization.NONE.
   */
  public Optional<@NonNull String> findText(ProductDescription.Type type) {
    return findText(type, Localization.NONE);
  }

  public Optional<@NonNull String> findText(
      ProductDescription.Type type,
      Localization localization
  ) {
    Objects.requireNonNull(type);
    List<LanguageReference> languagePriorities = localization.languages();
    // With no preferred language only Common descriptions count, and the first one in list order
    // is returned.
    if (languagePriorities.isEmpty()) {
      return descriptions.stream()
          .filter(isOfType(type))
          .filter(ProductDescription.Common.class::isInstance)
          .map(ProductDescription::text)
          .findFirst();
    }
    // Maps each language to its position in the priority list; Math::min keeps the first position
    // when a language is listed twice, as in [de, en, de] giving de=0 and en=1, where toMap
    // without a merge function would throw.
    Map<LanguageReference, Integer> languages = IntStream.range(0, languagePriorities.size())
        .mapToObj(index -> Map.entry(languagePriorities.get(index), index))
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, Math::min));
    // Stream.sorted is stable here, so descriptions that tie keep their list order. For priorities
    // [de, en] and a common plus an English text, the English text is returned.
    return descriptions.stream()
        .filter(isOfType(type))
        .filter(description -> description.matches(languages.keySet()))
        .sorted(ProductDescription.byPriorityOf(languages))
        .map(ProductDescription::text)
        .findFirst();
  }

  private static Predicate<@NonNull ProductDescription> isOfType(ProductDescription.Type type) {
    return description -> description.type() == type;
  }

}
