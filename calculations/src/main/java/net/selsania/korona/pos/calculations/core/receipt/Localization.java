/*
 * Ordered, immutable list of languages. An empty list, as in NONE, means no localization, and
 * isNone reports that case. The varargs constructor rejects null entries through List.of.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.util.List;

import net.selsania.korona.pos.calculations.core.masterdata.LanguageReference;

import org.jspecify.annotations.NonNull;

public record Localization(
    List<@NonNull LanguageReference> languages
) {
  public static final Localization NONE = new Localization(List.of());

  public Localization {
    languages = List.copyOf(languages);
  }

  public Localization(@NonNull LanguageReference... languages) {
    this(List.of(languages));
  }

  public boolean isNone() {
    return languages.isEmpty();
  }
}
