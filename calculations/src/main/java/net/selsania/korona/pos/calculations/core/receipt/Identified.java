package net.selsania.korona.pos.calculations.core.receipt;

/// Object that carries an identifier.
public interface Identified {
  /// The identifier of this.
  Object identifier();
}
