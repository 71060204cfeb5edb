/*
 * Currency master data that combines rounding rules, cash denominations, exchange rates and an
 * amount limit. moneyRounding rounds half-up to the currency's decimal places, and cashRounding
 * rounds down to the smallest denomination. Exchange rates are given against the system currency.
 * A cross rate is this currency's system rate divided by the target's, with both rates taken at
 * the same time.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.io.Serializable;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.Limit;
import net.selsania.korona.pos.calculations.core.masterdata.CurrencyReference;
import net.selsania.korona.pos.utils.money.Decimal;
import net.selsania.korona.pos.utils.money.MoneyRounding;

import org.jspecify.annotations.NonNull;

public record Currency(
    CurrencyReference reference,
    int decimalPlaces,
    Collection<Currency.@NonNull Denomination> denominations,
    Collection<Currency.@NonNull ExchangeRate> exchangeRates,
    Limit.Clampable<@NonNull Decimal> amountLimit
) implements MasterDataObject<CurrencyReference>, Serializable {
  public Currency {
    Objects.requireNonNull(reference);
    // The copies make the collections immutable and reject null elements.
    denominations = List.copyOf(denominations);
    exchangeRates = List.copyOf(exchangeRates);
    Objects.requireNonNull(amountLimit);
  }

  public Currency(
      CurrencyReference reference,
      int decimalPlaces,
      @NonNull Decimal... denominations
  ) {
    this(reference, decimalPlaces, Arrays.stream(denominations).map(Denomination::new).toList(), List.of(),
        new Limit.Unlimited());
  }

  public MoneyRounding moneyRounding() {
    return new MoneyRounding(RoundingMode.HALF_UP, decimalPlaces);
  }

  public MoneyRounding cashRounding() {
    return new MoneyRounding(RoundingMode.DOWN, minDenomination());
  }

  public Decimal minDenomination() {
    return denominations.stream()
        .map(Denomination::value)
        .min(Decimal::compareTo)
        .map(min -> min.setScale(decimalPlaces))
        .orElseGet(() -> Decimal.ZERO.setScale(decimalPlaces).ulp());
  }

  public boolean validateAmount(Decimal amount) {
    return amountLimit.contains(amount);
  }

  public Decimal exchangeRateAt(OffsetDateTime time, Currency targetCurrency) {
    // Equal currencies return exactly one without dividing. For example, a system rate of 2 for
    // this currency and 4 for the target gives 2 × (1/4) = 0.5. DECIMAL128 keeps 34 significant
    // digits, so a non-terminating quotient such as 1/3 does not throw.
    return equals(targetCurrency) ? Decimal.ONE
        : systemCurrencyExchangeRateAt(time)
        .multiply(Decimal.ONE.divide(targetCurrency.systemCurrencyExchangeRateAt(time), MathContext.DECIMAL128),
            MathContext.DECIMAL128);
  }

  public Decimal systemCurrencyExchangeRateAt(OffsetDateTime time) {
    // Of the rates valid on the time's date, the one with the latest validFrom wins. If none is
    // valid yet, the rate defaults to one.
    return exchangeRates.stream()
        .filter(rate -> rate.isValidAt(time))
        .sorted(Comparator.comparing(ExchangeRate::validFrom).reversed())
        .findFirst()
        .map(ExchangeRate::value)
        .orElse(Decimal.ONE);
  }

  public record ExchangeRate(
      Decimal value,
      LocalDate validFrom
  ) {
    public ExchangeRate {
      Objects.requireNonNull(value);
      Objects.requireNonNull(validFrom);
    }

    public boolean isValidAt(OffsetDateTime time) {
      // Validity starts on validFrom itself and compares only the date in the time's own offset.
      return !time.toLocalDate().isBefore(validFrom);
    }
  }

  public record Denomination(
      Decimal value
  ) {
    public Denomination {
      Objects.requireNonNull(value);
    }
  }
}
