package net.selsania.korona.pos.fiskus.de.dsfinvk.csv;

/**
 * Represents a cash register closure entry.
 */
public sealed interface Kassenabschluss extends Line permits ZGvTyp, ZWaehrungen, ZZahlart {

}
