/*
 * Models one CSV line of terminal master data as an ordered list of nine typed fields. The
 * canonical constructor takes the list as given, while the nine-argument constructor sets the
 * column order by packing its arguments with List.of: ZKasseId, ZErstellung and ZNr first, then
 * six terminal columns. The static factories wrap raw strings in the per-column records. Each of
 * those records rejects a null value and reports a shared static FieldDefinition naming its
 * column. IDENTITY is a filled-in instance built from those factories and from constants.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

/**
 * Stammdaten der Terminals.
 */
public record StammTerminals(List<@NonNull Field<?>> fields) implements Stammdaten {
	/**
	 * Holds an empty string in every terminal column and the shared IDENTITY or EMPTY constants in
	 * the first four, listed in the same order as the constructor parameters.
	 */
	static final StammTerminals IDENTITY = new StammTerminals(Field.ZKasseId.IDENTITY,
		Field.ZErstellung.IDENTITY,
		Field.ZNr.IDENTITY,
		TerminalId.EMPTY,
		StammTerminals.terminalBrand(""),
		StammTerminals.terminalModell(""),
		StammTerminals.terminalSeriennr(""),
		StammTerminals.terminalSwBrand(""),
		StammTerminals.terminalSwVersion(""));

	/**
	 * Packs the arguments in parameter order, which becomes the column order of fields. List.of
	 * throws NullPointerException on any null argument and returns an unmodifiable list, so a
	 * built line cannot be reordered or extended later.
	 */
	public StammTerminals(Field.ZKasseId zKasseId,
		Field.ZErstellung zErstellung,
		Field.ZNr zNr,
		TerminalId terminalId,
		TerminalBrand terminalBrand,
		TerminalModell terminalModell,
		TerminalSeriennr terminalSeriennr,
		TerminalSwBrand terminalSwBrand,
		TerminalSwVersion terminalSwVersion) {
		this(List.of(zKasseId,
			zErstellung,
			zNr,
			terminalId,
			terminalBrand,
			terminalModell,
			terminalSeriennr,
			terminalSwBrand,
			terminalSwVersion));
	}

	/**
	 * Terminal Brand.
	 */
	public static TerminalBrand terminalBrand(String terminalBrand) {
		// Passing null here fails in the record's compact constructor rather than producing a
		// field with no value.
		return new TerminalBrand(terminalBrand);
	}

	/**
	 * Terminal Id.
	 */
	public static TerminalId terminalId(String terminalId) {
		return new TerminalId(terminalId);
	}

	/**
	 * Terminal Modell.
	 */
	public static TerminalModell terminalModell(String terminalModell) {
		return new TerminalModell(terminalModell);
	}

	/**
	 * Terminal Seriennummer.
	 */
	public static TerminalSeriennr terminalSeriennr(String terminalSeriennr) {
		return new TerminalSeriennr(terminalSeriennr);
	}

	/**
	 * Terminal Software Brand.
	 */
	public static TerminalSwBrand terminalSwBrand(String terminalSwBrand) {
		return new TerminalSwBrand(terminalSwBrand);
	}

	/**
	 * Terminal Software Version.
	 */
	public static TerminalSwVersion terminalSwVersion(String terminalSwVersion) {
		return new TerminalSwVersion(terminalSwVersion);
	}

	/**
	 * TERMINAL_BRAND Terminal Brand.
	 */
	public record TerminalBrand(String value) implements Field<@NonNull String> {
		/**
		 * Every terminal column uses FieldDefinition.string with its column name and 50, except
		 * TERMINAL_SERIENNR, which passes 70.
		 */
		static final FieldDefinition<@NonNull String> DEFINITION =
			FieldDefinition.string("TERMINAL_BRAND", 50);

		/**
		 * Compact constructor: requireNonNull throws before the record is assigned, so value is
		 * never null. An empty string is allowed, and it is what IDENTITY stores.
		 */
		public TerminalBrand {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull String> definition() {
			return DEFINITION;
		}
	}

	/**
	 * TERMINAL_ID Terminal ID.
	 */
	public record TerminalId(String value) implements Field<@NonNull String> {
		static final FieldDefinition<@NonNull String> DEFINITION =
			FieldDefinition.string("TERMINAL_ID", 50);
		/**
		 * Shared empty-string instance used as the terminal id column of IDENTITY.
		 */
		static final TerminalId EMPTY = new TerminalId("");

		public TerminalId {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull String> definition() {
			return DEFINITION;
		}
	}

	/**
	 * TERMINAL_MODELL Terminal Modell.
	 */
	public record TerminalModell(String value) implements Field<@NonNull String> {
		static final FieldDefinition<@NonNull String> DEFINITION =
			FieldDefinition.string("TERMINAL_MODELL", 50);

		public TerminalModell {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull String> definition() {
			return DEFINITION;
		}
	}

	/**
	 * TERMINAL_SERIENNR Terminal Seriennummer.
	 */
	public record TerminalSeriennr(String value) implements Field<@NonNull String> {
		static final FieldDefinition<@NonNull String> DEFINITION =
			FieldDefinition.string("TERMINAL_SERIENNR", 70);

		public TerminalSeriennr {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull String> definition() {
			return DEFINITION;
		}
	}

	/**
	 * TERMINAL_SW_BRAND Terminal Software Brand.
	 */
	public record TerminalSwBrand(String value) implements Field<@NonNull String> {
		static final FieldDefinition<@NonNull String> DEFINITION =
			FieldDefinition.string("TERMINAL_SW_BRAND", 50);

		public TerminalSwBrand {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull String> definition() {
			return DEFINITION;
		}
	}

	/**
	 * TERMINAL_SW_VERSION Terminal Software Version.
	 */
	public record TerminalSwVersion(String value) implements Field<@NonNull String> {
		static final FieldDefinition<@NonNull String> DEFINITION =
			FieldDefinition.string("TERMINAL_SW_VERSION", 50);

		public TerminalSwVersion {
			Objects.requireNonNull(value);
		}

		@Override
		public FieldDefinition<@NonNull String> definition() {
			return DEFINITION;
		}
	}
}
