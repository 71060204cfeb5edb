package net.selsania.korona.pos.calculations.core.receipt;

/// Marker for identifier types.
public interface Identifier {
}
