package net.selsania.korona.pos.zvt.io.transport;

import java.io.Closeable;
import java.io.IOException;

import net.selsania.korona.pos.zvt.io.DataUnit;
import net.selsania.korona.pos.zvt.io.physical.PhysicalConnection;

import org.jspecify.annotations.Nullable;

/**
 * An abstract transport connection of the byte-oriented ZVT protocol.
 */
public interface TransportConnection extends Closeable {
  /**
   * Get the underlying physical connection.
   */
  PhysicalConnection getPhysicalConnection();

  /**
   * Interrupt a pending read operation. Does nothing when no read operation is currently pending.
   */
  public void interruptRead();

  /**
   * Return whether this transport connection is open.
   * @return True if this transport connection is still open; false otherwise.
   */
  boolean isOpen();

  /**
   * Read a data unit from this connection. Blocks until a data unit available, when an error occurs or the read is
   * interrupted.
   * @param timeout The timeout in milliseconds to stop waiting for an answer; zero means no timeout.
   * @return The read data unit or null if nothing was read (eg. because the connection has reached end of stream).
   */
  @Nullable DataUnit readDataUnit(long timeout) throws IOException;

  /**
   * Writes the specified data unit to this connection.
   * @param dataUnit The data unit to write.
   */
  void writeDataUnit(DataUnit dataUnit) throws IOException;

  /**
   * Implemented by the serial and TCP/IP builders. Each connect() opens a new physical connection.
   * The result is wrapped in LoggingTransportConnection, so the caller owns it and must close it.
   */
  @FunctionalInterface
  public interface Factory {
    /**
     * Establishes a connection.
     * @return The connection to another ZVT node.
     */
    TransportConnection connect() throws IOException;
  }
}
