package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

import java.util.List;

import org.jspecify.annotations.NonNull;

/**
 * Represents a data row in an entity table.
 */
public sealed interface Line permits Einzelaufzeichnung, Kassenabschluss, Stammdaten {

	public abstract List<@NonNull Field<?>> fields();

	/**
	 * Renders the fields of a records into a single string, fields are
	 * generated in the order of the fields list.
	 *
	 * @param csvFormat The format instance to format and quote the values.
	 * @return The line rendered as CSV string.
	 */
	default String toCsvString(final CsvFormat csvFormat) {
		// Cells follow the order of fields(), so that order must match the table's header and
		// index columns.
		return this.fields()
			.stream()
			.map(field -> field.toCsvString(csvFormat))
			.collect(csvFormat.joiningFieldsToLine());
	}
}
