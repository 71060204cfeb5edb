/*
 * Holds column metadata that serves both CSV rendering and the GDPdU index description. The static
 * factories fix the kind: string, type, flag, date-time and object definitions are alphanumeric
 * with scale 0, and number definitions are numeric with length 0, which means unlimited. formatOf
 * turns the metadata into a per-value formatter. toVariableColumn and toVariablePrimaryKey map the
 * same key, type, scale and length into index elements. asOptional and asPrimaryKey derive copies
 * that keep the limits.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.CountryCode;
import net.selsania.korona.pos.fiskus.de.dsfinvk.CurrencyCode;
import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.OptionalData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.Umsatzsteuerschluessel;

import org.jspecify.annotations.NonNull;

/**
 * Defines the properties of a field.
 *
 * @param key           The key (column name) of the field.
 * @param maxScale      Maximum number of allowed decimal digits.
 * @param maxLength     Maximum length of the formatted value.
 * @param dataType      Either alpha-numeric or numeric.
 * @param primaryKey    True if the field is a primary key of the entity.
 * @param identityValue Defines the default value, if no value is given.
 */
public record FieldDefinition<T>(@NonNull String key, int maxScale, int maxLength,
	FieldDefinition.@NonNull DataType dataType, boolean primaryKey, @NonNull T identityValue) {

	/**
	 * Chooses the numeric formatting path in formatOf, the quoting decision in isQuoted, and the
	 * datatype element in the index.
	 */
	public static enum DataType {
		ALPHA_NUMERIC,
		NUMERIC
	}

	/**
	 * Clamps maxScale into 0..10 (12 becomes 10, -1 becomes 0) and negative lengths to 0, which
	 * applyMaxLength treats as no limit.
	 */
	public FieldDefinition {
		Objects.requireNonNull(key);
		maxScale = Math.max(0, Math.min(maxScale, 10));
		maxLength = Math.max(0, maxLength);
		Objects.requireNonNull(dataType);
		Objects.requireNonNull(identityValue);
	}

	/**
	 * Creates a string representation of this field.
	 *
	 * @return The field definition toString.
	 */
	@Override
	public @NonNull String toString() {
		// For example "GV_NAME string (40)" or "Z_NR number (0 NK)".
		return this.key + (
			this.dataType == DataType.ALPHA_NUMERIC
				? " string (" + this.maxLength + ")"
				: " number (" + this.maxScale + " NK)");
	}

	/**
	 * Only the identity value changes, to OptionalData.nothing(), so the identity field of an
	 * optional column renders as empty text.
	 */
	FieldDefinition<@NonNull OptionalData<@NonNull T>> asOptional() {
		return new FieldDefinition<>(this.key, this.maxScale, this.maxLength,
			this.dataType, this.primaryKey, OptionalData.nothing());
	}

	/**
	 * With primaryKey set, isColumn turns false for the copy.
	 */
	FieldDefinition<T> asPrimaryKey() {
		return new FieldDefinition<>(this.key, this.maxScale, this.maxLength,
			this.dataType, true, this.identityValue);
	}

	/**
	 * Creates value formatting function based on the field definition.
	 *
	 * @param csvFormat The format instance to format and quote the value.
	 * @return Function to format and quote the value to CSV style rendered text.
	 */
	@NonNull <@NonNull R> Function<@NonNull R, @NonNull String> formatOf(final CsvFormat csvFormat) {
		// Numeric columns holding a Number are converted to BigDecimal, cut to maxScale and
		// formatted by CsvFormat; everything else uses toString. Both paths are then cut to
		// maxLength and quoted. For example, with maxScale 2, the value 12.345 has scale 3, is cut
		// to 12.34 and is then formatted. A numeric column holding a non-Number falls back to
		// toString.
		return value -> {
			return csvFormat.quoteIfNeeded(
				this.applyMaxLength(
					this.dataType == DataType.NUMERIC
						&& value instanceof final Number number
						? csvFormat.format(this.applyMaxScale(FieldDefinition.toBigDecimal(number)))
						: value.toString()));
		};
	}

	/**
	 * Builds a new {@link Field} object holding the identity value.
	 *
	 * @param ctor The constructor of the field.
	 * @return The built field object.
	 */
	<F extends Field<@NonNull T>> F idenitity(
		final Function<? super @NonNull T, ? extends @NonNull F> ctor) {
		// Builds the default field for this column, for example with GvName::new applied to the
		// identity value.
		return ctor.apply(this.identityValue);
	}

	<R> UnaryOperator<@NonNull R> ifQuoted(
		final Function<? super @NonNull R, ? extends @NonNull R> op) {
		// Applies op only to alphanumeric columns; numeric values pass through unchanged.
		return value -> {
			return this.isQuoted() ? op.apply(value) : value;
		};
	}

	/**
	 * Every field that is not part of the primary key counts as a regular column.
	 */
	boolean isColumn() {
		return !this.isPrimaryKey();
	}

	boolean isPrimaryKey() {
		return this.primaryKey;
	}

	boolean isQuoted() {
		return this.dataType == DataType.ALPHA_NUMERIC;
	}

	/**
	 * The header cell is the key, quoted as the CsvFormat decides.
	 */
	String toCsvHeaderString(final CsvFormat csvFormat) {
		return csvFormat.quoteIfNeeded(this.key);
	}

	/**
	 * Numeric columns become Numeric with Accuracy set to maxScale; alphanumeric columns become an
	 * AlphaNumeric marker followed by MaxLength.
	 */
	GdpduIndexDocument.VariableColumn toVariableColumn() {
		return GdpduIndexDocument.variableColumn(
			GdpduIndexDocument.name(this.key),
			this.dataType == DataType.NUMERIC
				? GdpduIndexDocument.numeric(GdpduIndexDocument.accuracy(this.maxScale))
				: GdpduIndexDocument.alphaNumeric().maxLength(this.maxLength));
	}

	/**
	 * Same datatype mapping as toVariableColumn, but wrapped in a VariablePrimaryKey element.
	 */
	GdpduIndexDocument.VariablePrimaryKey toVariablePrimaryKey() {
		return GdpduIndexDocument.variablePrimaryKey(
			GdpduIndexDocument.name(this.key),
			this.dataType == DataType.NUMERIC
				? GdpduIndexDocument.numeric(GdpduIndexDocument.accuracy(this.maxScale))
				: GdpduIndexDocument.alphaNumeric().maxLength(this.maxLength));
	}

	/**
	 * A limit of 0 disables the cut. Otherwise, with limit 40, a 45-character value keeps its
	 * first 40 UTF-16 characters.
	 */
	private String applyMaxLength(final String value) {
		return this.maxLength > 0 && value.length() > this.maxLength
			? value.substring(0, this.maxLength)
			: value;
	}

	/**
	 * DOWN truncates toward zero, so -1.239 at scale 2 becomes -1.23. Values whose scale is
	 * already at or below the limit are left unchanged, without padding.
	 */
	private BigDecimal applyMaxScale(final BigDecimal value) {
		return value.scale() >  this.maxScale
			? value.setScale(this.maxScale, RoundingMode.DOWN)
			: value;
	}

	/**
	 * The identity is Base64Data.EMPTY.
	 */
	static FieldDefinition<@NonNull Base64Data> base64(final String key, final int maxLength) {
		return FieldDefinition.<Base64Data> string(key, maxLength, Base64Data.EMPTY);
	}

	static <T> FieldDefinition<@NonNull T> base64(
		final String key, final int maxLength, @NonNull final T identityValue) {
		return FieldDefinition.string(key, maxLength, identityValue);
	}

	/**
	 * Three characters, with DEU as identity.
	 */
	static FieldDefinition<@NonNull CountryCode> countryCode(final String key) {
		return FieldDefinition.string(key, 3, CountryCode.DEU);
	}

	static FieldDefinition<@NonNull CurrencyCode> currencyCode(final String key) {
		return FieldDefinition.string(key, 3, CurrencyCode.EUR);
	}

	static FieldDefinition<@NonNull DateTimeData> dateTime(final String key) {
		return FieldDefinition.dateTime(key, DateTimeData.EPOCH);
	}

	static FieldDefinition<@NonNull DateTimeData> dateTime(
		final String key, final int maxLength) {
		return FieldDefinition.dateTime(key, maxLength, DateTimeData.EPOCH);
	}

	/**
	 * Date-time columns are alphanumeric text, so no numeric scaling applies to them.
	 */
	static <T> FieldDefinition<@NonNull T> dateTime(
		final String key, final int maxLength, @NonNull final T identityValue) {
		return new FieldDefinition<>(key, 0, maxLength, DataType.ALPHA_NUMERIC, false, identityValue);
	}

	/**
	 * Without an explicit length the limit is 30 characters.
	 */
	static <T> FieldDefinition<@NonNull T> dateTime(final String key, @NonNull final T identityValue) {
		return FieldDefinition.dateTime(key, 30, identityValue);
	}

	/**
	 * A flag is a one-character alphanumeric column.
	 */
	static <T> FieldDefinition<@NonNull T> flag(final String key, @NonNull final T identityValue) {
		return new FieldDefinition<>(key, 0, 1, DataType.ALPHA_NUMERIC, false, identityValue);
	}

	static FieldDefinition<@NonNull Long> number(final String key) {
		return FieldDefinition.number(key, Long.valueOf(0L));
	}

	/**
	 * The identity is BigDecimal.ZERO, and maxScale is clamped by the constructor.
	 */
	static FieldDefinition<@NonNull BigDecimal> number(
		final String key, final int maxScale) {
		return FieldDefinition.number(key, maxScale, BigDecimal.ZERO);
	}

	/**
	 * Length 0 means applyMaxLength never cuts numeric text.
	 */
	static <T> FieldDefinition<@NonNull T> number(
		final String key, final int maxScale, @NonNull final T identityValue) {
		return new FieldDefinition<>(key, maxScale, 0, DataType.NUMERIC, false, identityValue);
	}

	static <T> FieldDefinition<@NonNull T> number(final String key, @NonNull final T identityValue) {
		return new FieldDefinition<>(key, 0, 0, DataType.NUMERIC, false, identityValue);
	}

	static <@NonNull T> FieldDefinition<@NonNull T> object(
		final String key, final int maxLength, @NonNull final T identityValue) {
		return FieldDefinition.string(key, maxLength, identityValue);
	}

	/**
	 * Quantities keep at most three decimal places.
	 */
	static FieldDefinition<@NonNull BigDecimal> quantity(final String key) {
		return FieldDefinition.number(key, 3);
	}

	/**
	 * The identity is the empty string.
	 */
	static FieldDefinition<@NonNull String> string(final String key, final int maxLength) {
		return FieldDefinition.string(key, maxLength, "");
	}

	static <T> FieldDefinition<@NonNull T> string(
		final String key, final int maxLength, @NonNull final T identityValue) {
		return new FieldDefinition<>(key, 0, maxLength, DataType.ALPHA_NUMERIC, false, identityValue);
	}

	static <T> FieldDefinition<@NonNull T> type(final String key, @NonNull final T identityValue) {
		return new FieldDefinition<>(key, 0, 30, DataType.ALPHA_NUMERIC, false, identityValue);
	}

	/**
	 * Numeric with scale 0; whether the scaled path applies depends on the value being a Number.
	 */
	static FieldDefinition<@NonNull Umsatzsteuerschluessel> umsatzsteuerschluessel(final String key) {
		return FieldDefinition.number(key, Umsatzsteuerschluessel.DEFAULT);
	}

	/**
	 * Non-BigDecimal numbers go through doubleValue, and BigDecimal.valueOf keeps the
	 * Double.toString form. For example, Long 5 becomes 5.0 with scale 1, which applyMaxScale at
	 * scale 0 cuts back to 5.
	 */
	private static BigDecimal toBigDecimal(final Number number) {
		return number instanceof final BigDecimal bd
			? bd
			: BigDecimal.valueOf(number.doubleValue());
	}
}
