/*
 * Sealed set of the eight Line records that form master-data lines.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

public sealed interface Stammdaten extends Line permits StammAbschluss, StammAgenturen, StammKassen, StammOrte,
		StammTerminals, StammTse, StammUSt, TseTransaktionen {
}
