/*
 * Holds the settings that decide how CSV text is written: character encoding, quote character,
 * number symbols, delimiters and whether a header row is written. The eight-argument constructor
 * derives the DecimalFormat from the symbols, so format() follows decimalSymbol and
 * digitGroupingSymbol unless a caller passes its own DecimalFormat to the canonical constructor.
 * Quoting, number formatting, line joining and byte encoding are all driven from one instance that
 * other classes pass along.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.Quoting;

import org.jspecify.annotations.NonNull;

public record CsvFormat(
        Charset encoding,
        char quote,
        char decimalSymbol,
        char digitGroupingSymbol,
        boolean useDigitGrouping,
        String columnDelimiter,
        String recordDelimiter,
        boolean header,
        DecimalFormat decimalFormat)
{

    /**
     * Convenience constructor; since the record is immutable, the DecimalFormat it builds stays in
     * step with the symbol fields it was made from.
     */
    public CsvFormat(
            Charset encoding,
            char quote,
            char decimalSymbol,
            char digitGroupingSymbol,
            boolean useDigitGrouping,
            String columnDelimiter,
            String recordDelimiter,
            boolean header)
    {
        this(encoding, quote, decimalSymbol, digitGroupingSymbol, useDigitGrouping, columnDelimiter,
             recordDelimiter, header, createDecimalFormat(decimalSymbol, digitGroupingSymbol, useDigitGrouping));
    }

    /**
     * Comma as decimal symbol and period for grouping, with grouping off, semicolon columns,
     * newline records, UTF-8 and a header row; 1234.5 is written as 1234,5.
     */
    public static final CsvFormat DEFAULT = new CsvFormat(
            StandardCharsets.UTF_8,
            '"',
            ',',
            '.',
            false,
            ";",
            "\n",
            true
    );

    /**
     * The char fields need no null check; a null string, charset or DecimalFormat fails here at
     * construction instead of on first write.
     */
    public CsvFormat {
        Objects.requireNonNull(encoding);
        Objects.requireNonNull(columnDelimiter);
        Objects.requireNonNull(recordDelimiter);
        Objects.requireNonNull(decimalFormat);
    }

    /**
     * A grouping symbol of char 0 counts as absent and yields the empty string, which is what the
     * index document receives.
     */
    public String digitGroupingSymbolString()
    {
        char value = digitGroupingSymbol();

        return value == 0 ? "" : String.valueOf(value);
    }

    public ByteData encode(String value)
    {
        return ByteData.encodeFromString(value, encoding);
    }

    public String format(Number number)
    {
        return decimalFormat.format(number);
    }

    /**
     * The record delimiter is a suffix, not a separator, so every joined line ends with it,
     * including the last line of a file.
     */
    public Collector<@NonNull CharSequence, ?, @NonNull String> joiningFieldsToLine()
    {
        return Collectors.joining(this.columnDelimiter, "", this.recordDelimiter);
    }

    /// Returns the quoted string.
    ///
    /// No check is made if the input string is already quoted.
    ///
    /// See [#quoteIfNeeded(String)].
    public String quote(String input)
    {
        return Quoting.quoting(this.quote).apply(input);
    }

    /// Returns the quoted string if the input is not empty and contains
    /// the [#textEncapsulator()], the column delimiter or the record delimiter;
    /// otherwise the input unchanged.
    ///
    /// See also [#quote(String)].
    public String quoteIfNeeded(String input)
    {
        // With DEFAULT, "a;b" is quoted because it contains the column delimiter, while "ab" is
        // returned as is.
        return !input.isEmpty()
                && (input.indexOf(this.quote) >= 0
                || input.contains(this.columnDelimiter)
                || input.contains(this.recordDelimiter))
                ? quote(input)
                : input;
    }

    public String textEncapsulator()
    {
        return String.valueOf(this.quote);
    }

    /**
     * Root-locale symbols with the given separators; the pattern keeps at least one integer digit,
     * and a zero minimum for fraction digits drops trailing zeros. With DEFAULT, 2.50 becomes 2,5,
     * 0.25 becomes 0,25 and 3.0 becomes 3; only with useDigitGrouping true does 1234567 become
     * 1.234.567.
     */
    private static DecimalFormat createDecimalFormat(char decimalSymbol, char digitGroupingSymbol, boolean groupingUsed)
    {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);

        symbols.setDecimalSeparator(decimalSymbol);
        symbols.setGroupingSeparator(digitGroupingSymbol);

        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#", symbols);

        decimalFormat.setGroupingUsed(groupingUsed);
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(Integer.MAX_VALUE);

        return decimalFormat;
    }
}
