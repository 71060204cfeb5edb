/*
 * Holds an ordered, immutable list of number action configurations and turns input into the first
 * action one of them yields. The two-argument constructor puts three fixed sale configurations
 * ahead of those derived from the number ranges, so the fixed patterns are tried first. append
 * keeps this order and adds the other configuration's entries at the end.
 */
package net.selsania.korona.pos.calculations.core.number;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

/**
 * Maps input from number parsing to the suitable {@link NumberAction}s.
 */
public record NumberRangesConfiguration(
    List<NumberAction.@NonNull Configuration> actionConfigurations
) {
  /**
   * DEFAULT goes through the two-argument constructor, so it still contains the three fixed sale
   * configurations.
   */
  public static final NumberRangesConfiguration DEFAULT =
      new NumberRangesConfiguration(List.of(), Set.of());

  public NumberRangesConfiguration {
    // List.copyOf makes the list immutable and throws on a null list or null elements.
    actionConfigurations = List.copyOf(actionConfigurations);
  }

  public NumberRangesConfiguration(
      List<@NonNull NumberRange> numberRanges,
      Set<@NonNull String> acceptedInvoiceNumberPrefixes
  ) {
    this(Stream.of(
        Stream.of(
            NumberAction.AddSale.Configuration.DEFAULT,
            NumberAction.AddSale.Configuration.GERMAN_PRESS_CODE,
            NumberAction.AddSale.Configuration.GTIN_WITH_ADDON
        ),
        numberRanges.stream().flatMap(range -> range.toConfiguration(acceptedInvoiceNumberPrefixes))
    ).<NumberAction.Configuration>flatMap(Function.identity()).toList());
  }

  public NumberRangesConfiguration append(NumberRangesConfiguration other) {
    return new NumberRangesConfiguration(Stream.concat(
        actionConfigurations.stream(),
        other.actionConfigurations.stream()
    ).toList());
  }

  public Optional<@NonNull NumberAction> resolveAction(String number, NumberAction.Context context) {
    return resolveAction(number, config -> true, context);
  }

  public Optional<@NonNull NumberAction> resolveAction(
      String number,
      Predicate<? super NumberAction.Configuration> numberConfigurationFilter,
      NumberAction.Context context
  ) {
    // A configuration whose pattern matches but whose match resolves to no action for this context
    // is skipped, and the next one in list order is tried.
    return actionConfigurations.stream()
        .filter(numberConfigurationFilter)
        .map(cfg -> cfg.tryMatch(number))
        .flatMap(Optional::stream)
        .map(match -> match.resolveAction(context))
        .flatMap(Optional::stream)
        .findFirst();
  }

  public List<NumberAction.@NonNull Configuration> matchingActionConfigurationsFor(String input) {
    // Unlike resolveAction, this only checks for a full pattern match and returns every matching
    // entry without resolving an action.
    return actionConfigurations.stream()
        .filter(cfg -> cfg.pattern().matcher(input).matches())
        .toList();
  }
}
