/*
 * Field values wrap one value per CSV column, and each record pairs that value with a shared
 * static FieldDefinition that supplies the column key, the length or scale limits and the data
 * type. Rendering always goes through the definition. toCsvString asks the definition for a
 * formatter bound to a CsvFormat, and that formatter scales or truncates the value and then quotes
 * it as the format requires. Before formatting, values of type OptionalData are unwrapped, and
 * EnumField implementations render their own toString instead of value(). The static factories at
 * the end of the interface build the records from raw values.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.util.Objects;
import java.util.function.Function;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ClientId;
import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.GvTyp;
import net.selsania.korona.pos.fiskus.de.dsfinvk.OptionalData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.UuidClientId;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ZahlartTyp;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Represents a field of a row to be written in CSV format.
 *
 * @param <T> The data type of the field value.
 */
public interface Field<T> {

	/**
	 * Represents fields in a row, that store an enumeration-like type and can
	 * automatically be turned into a CSV string.
	 *
	 * @param <T> The data type of the enum-like field.
	 */
	interface EnumField<T> extends Field<T> {

		/**
		 * The text comes from the implementing type's toString, not from value(), so that method
		 * alone decides what appears in the column.
		 */
		@Override
		public default String toCsvString(CsvFormat csvFormat) {
			return this.definition()
				.formatOf(csvFormat)
				.apply(this.toString());
		}
	}

	public static record GvName(@NonNull String value) implements Field<@NonNull String> {

		/**
		 * Alphanumeric column whose formatted text is cut to at most 40 characters.
		 */
		static final @NonNull FieldDefinition<@NonNull String> DEFINITION = FieldDefinition.string("GV_NAME", 40);

		/**
		 * Holds the empty string, so rendering it yields empty text for the column.
		 */
		public static final Field.@NonNull GvName IDENTITY = new GvName("");

		/**
		 * Each record's compact constructor rejects null with a NullPointerException, which keeps
		 * the non-null contract of value().
		 */
		public GvName {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull String> definition() {
			return DEFINITION;
		}
	}

	public static record GvTypField(@NonNull GvTyp value) implements Field<@NonNull GvTyp> {

		/**
		 * Alphanumeric with a maximum length of 30; the definition's identity value is UMSATZ.
		 */
		static final @NonNull FieldDefinition<@NonNull GvTyp> DEFINITION = FieldDefinition.type("GV_TYP",
			GvTyp.UMSATZ);

		public GvTypField {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull GvTyp> definition() {
			return DEFINITION;
		}
	}

	/**
	 * Signatur der Transaktion
	 */
	public static record TseTaSig(@NonNull Base64Data value) implements Field<@NonNull Base64Data> {

		/**
		 * Encoded text longer than 512 characters is truncated by the formatter.
		 */
		static final FieldDefinition<@NonNull Base64Data> DEFINITION = FieldDefinition.base64("TSE_TA_SIG", 512);

		public static final Field.@NonNull TseTaSig IDENTITY = new TseTaSig(Base64Data.EMPTY);

		public TseTaSig {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull Base64Data> definition() {
			return DEFINITION;
		}
	}

	/**
	 * Zahlungsart
	 */
	public static record ZahlartTypField(@NonNull ZahlartTyp value) implements Field<@NonNull ZahlartTyp> {

		/**
		 * The definition's identity value is KEINE.
		 */
		static final FieldDefinition<@NonNull ZahlartTyp> DEFINITION = FieldDefinition.type("ZAHLART_TYP",
			ZahlartTyp.KEINE);

		public ZahlartTypField {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull ZahlartTyp> definition() {
			return DEFINITION;
		}
	}

	/**
	 * Erstelldatum/-zeitpunkt des Z-Bons
	 */
	public static record ZErstellung(@NonNull DateTimeData value) implements Field<@NonNull DateTimeData> {

		/**
		 * Alphanumeric, up to 30 characters, with EPOCH as the definition's identity value.
		 */
		static final @NonNull FieldDefinition<@NonNull DateTimeData> DEFINITION = FieldDefinition
			.dateTime("Z_ERSTELLUNG");

		public static final Field.@NonNull ZErstellung IDENTITY = new ZErstellung(DateTimeData.EPOCH);

		public ZErstellung {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull DateTimeData> definition() {
			return DEFINITION;
		}
	}

	/**
	 * Eindeutige Kennung des Client-PCs
	 *
	 */
	public static record ZKasseId(@NonNull ClientId value) implements Field<@NonNull ClientId> {

		/**
		 * Alphanumeric, up to 50 characters; the text comes from the ClientId's toString.
		 */
		static final @NonNull FieldDefinition<@NonNull ClientId> DEFINITION = FieldDefinition
			.object("Z_KASSE_ID", 50, UuidClientId.ZERO);

		public static final Field.@NonNull ZKasseId IDENTITY = new ZKasseId(UuidClientId.ZERO);

		public ZKasseId {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull ClientId> definition() {
			return DEFINITION;
		}
	}

	/**
	 * Z-Bon-Nummer
	 */
	public static record ZNr(@NonNull Long value) implements Field<@NonNull Long> {

		/**
		 * Numeric with scale 0 and no length limit, so a value such as 42 is passed through
		 * CsvFormat.format without truncation.
		 */
		static final @NonNull FieldDefinition<@NonNull Long> DEFINITION = FieldDefinition.number("Z_NR");

		public static final Field.@NonNull ZNr IDENTITY = new ZNr(0L);

		public ZNr {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull Long> definition() {
			return DEFINITION;
		}
	}

	/**
	 * Never null for the records here, because each constructor checks it.
	 */
	public abstract @NonNull T value();

	public abstract FieldDefinition<T> definition();

	/**
	 * Re-declared abstract so every implementation must define value equality; records derive it
	 * from their components.
	 */
	@Override
	public abstract boolean equals(@Nullable Object other);

	@Override
	public abstract int hashCode();

	public static @NonNull GvName gvName(final String value) {
		return new GvName(value);
	}

	public static @NonNull GvTypField gvTyp(final GvTyp value) {
		return new GvTypField(value);
	}

	/**
	 * Raw bytes are converted to Base64Data before wrapping, so callers never build the encoded
	 * form themselves.
	 */
	public static @NonNull TseTaSig tseTaSig(ByteData value) {
		return new TseTaSig(Base64Data.fromByteData(value));
	}

	public static @NonNull ZahlartTypField zahlartTyp(final ZahlartTyp value) {
		return new ZahlartTypField(value);
	}

	public static @NonNull ZErstellung zErstellung(final DateTimeData value) {
		return new ZErstellung(value);
	}

	public static @NonNull ZKasseId zKasseId(final ClientId value) {
		return new ZKasseId(value);
	}

	/**
	 * Boxes the primitive, so this factory cannot produce a null value.
	 */
	public static @NonNull ZNr zNr(final long value) {
		return new ZNr(value);
	}

	/**
	 * Formats the value for the CSV output.
	 *
	 * @param csvFormat The format instance to format and quote the value.
	 * @return The formatted field value rendered as CSV string.
	 */
	default String toCsvString(final CsvFormat csvFormat) {
		// Present OptionalData is unwrapped and empty OptionalData becomes "". The widening map to
		// Object is what lets orElse accept a String. Because "" is not a Number, an empty numeric
		// column takes the toString path and renders as empty text rather than as a formatted
		// zero.
		return this.definition()
			.formatOf(csvFormat)
			.apply(this.value() instanceof final OptionalData<?> optData
				? optData.toOptional().<Object>map(Function.identity()).orElse("")
				: this.value());
	}
}
