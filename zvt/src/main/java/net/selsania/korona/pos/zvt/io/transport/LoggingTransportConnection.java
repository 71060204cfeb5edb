/*
 * Decorates another TransportConnection with java.util.logging output and otherwise forwards every
 * call unchanged. Normal traffic is logged at FINEST, with reads tagged PT -> ECR and writes ECR
 * -> PT. IOExceptions are logged at FINER and then rethrown as they are.
 */
package net.selsania.korona.pos.zvt.io.transport;

import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.selsania.korona.pos.zvt.io.DataUnit;
import net.selsania.korona.pos.zvt.io.physical.PhysicalConnection;

import org.jspecify.annotations.Nullable;

final class LoggingTransportConnection implements TransportConnection {
  /**
   * Named after the TransportConnection interface, so one logger setting covers every wrapped
   * connection.
   */
  private static final Logger LOG = Logger.getLogger(TransportConnection.class.getName());

  private final TransportConnection base;

  LoggingTransportConnection(TransportConnection base) {
    this.base = Objects.requireNonNull(base);
    LOG.finest("Transport connection opended");
  }

  @Override
  public void close() throws IOException {
    try {
      this.base.close();
      LOG.finest("Transport connection closed");
    } catch (IOException e) {
      LOG.finer(e::getMessage);
      throw e;
    }
  }

  @Override
  public PhysicalConnection getPhysicalConnection() {
    return this.base.getPhysicalConnection();
  }

  @Override
  public void interruptRead() {
    LOG.finest(() -> "interruptRead");
    this.base.interruptRead();
  }

  @Override
  public boolean isOpen() {
    return this.base.isOpen();
  }

  @Override
  public @Nullable DataUnit readDataUnit(long timeoutMillis) throws IOException {
    try {
      // Suppliers defer building the message until FINEST is enabled; a null result from the base
      // is logged as "null".
      LOG.finest(() -> "Transport connection read data unit " + timeoutMillis + "ms");
      var ret = this.base.readDataUnit(timeoutMillis);
      LOG.finest(() -> "PT -> ECR: " + ret);
      return ret;
    } catch (IOException e) {
      // The guard skips the call when FINER is off. Only this method logs the stack trace; write
      // and close log just the message.
      if (LOG.isLoggable(Level.FINER)) {
        LOG.log(Level.FINER, e.getMessage(), e);
      }
      throw e;
    }
  }

  @Override
  public void writeDataUnit(DataUnit dataUnit) throws IOException {
    try {
      LOG.finest(() -> "ECR -> PT: " + dataUnit.toString());
      this.base.writeDataUnit(dataUnit);
      LOG.finest("Transport connection data unit written");
    } catch (IOException e) {
      LOG.finer(e::getMessage);
      throw e;
    }
  }
}
