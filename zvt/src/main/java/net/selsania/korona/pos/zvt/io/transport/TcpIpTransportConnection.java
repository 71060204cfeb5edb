package net.selsania.korona.pos.zvt.io.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Objects;

import net.selsania.korona.pos.zvt.I18N;
import net.selsania.korona.pos.zvt.io.DataUnit;
import net.selsania.korona.pos.zvt.io.physical.PhysicalConnection;
import net.selsania.korona.pos.zvt.io.physical.SocketChannelPhysicalConnection;

import org.jspecify.annotations.Nullable;

/**
 * A transport connection on the basis of a TCP/IP physical connection.
 */
public final class TcpIpTransportConnection implements TransportConnection {
  private final PhysicalConnection physicalConnection;

  /**
   * A builder for TCP/IP transport connections.
   */
  public static final class Builder implements TransportConnection.Factory {
    /**
     * The default TCP/IP port.
     */
    public static final int DEFAULT_PORT = 20007;

    private PhysicalConnectionFactory physicalConnectionFactory = createPhysicalConnectionFactory();
    /**
     * Without at(), connects to localhost on port 20007.
     */
    private InetSocketAddress socketAddress = new InetSocketAddress("localhost", DEFAULT_PORT);


    Builder() {
    }

    /**
     * Define the destination IP address using the default port 20007.
     */
    public Builder at(InetAddress value) {
      return at(value, DEFAULT_PORT);
    }

    /**
     * Define the destination socket address using the specified port.
     */
    public Builder at(InetAddress address, int port) {
      // A negative port falls back to 20007 here; the String overload passes the port through
      // unchanged.
      return at(new InetSocketAddress(Objects.requireNonNull(address), port >= 0 ? port : DEFAULT_PORT));
    }

    /**
     * Define the destination address.
     */
    public Builder at(InetSocketAddress value) {
      socketAddress = Objects.requireNonNull(value);
      return this;
    }

    /**
     * Define the destination host IP or host name using the default port 20007.
     */
    public Builder at(String value) {
      return at(value, DEFAULT_PORT);
    }

    /**
     * Define the destination address using the specified port.
     */
    public Builder at(String host, int port) {
      return at(new InetSocketAddress(Objects.requireNonNull(host), port));
    }

    /**
     * Connect with specified builder options and return a transaction connection.
     */
    @Override
    public TransportConnection connect() throws IOException {
      return create(this.physicalConnectionFactory.open(this.socketAddress));
    }

    /**
     * "Connect" to physical connection and return a transport connection.
     */
    public TransportConnection create(PhysicalConnection physicalConnection) {
      return TcpIpTransportConnection.create(physicalConnection);
    }

    /**
     * Define the callback to "connect" with the destination address (physical connection) for
     * the next transport connection.
     */
    public Builder physicalConnectionFactory(PhysicalConnectionFactory value) {
      this.physicalConnectionFactory = Objects.requireNonNull(value);
      return this;
    }

    private static PhysicalConnectionFactory createPhysicalConnectionFactory() {
      return SocketChannelPhysicalConnection::open;
    }
  }

  /**
   * Callback to create a physical connection to a particular socket address.
   */
  @FunctionalInterface
  public interface PhysicalConnectionFactory {
    /**
     * Open the physical connection to the specified socket address.
     * @param socketAddress The socket address of the destination.
     * @return The physical connection.
     */
    PhysicalConnection open(SocketAddress socketAddress) throws IOException;
  }

  private TcpIpTransportConnection(PhysicalConnection physicalConnection) {
    this.physicalConnection = Objects.requireNonNull(physicalConnection);
  }

  @Override
  public void close() throws IOException {
    this.physicalConnection.close();
  }

  @Override
  public PhysicalConnection getPhysicalConnection() {
    return this.physicalConnection;
  }

  @Override
  public void interruptRead() {
    this.physicalConnection.interruptRead();
  }

  @Override
  public boolean isOpen() {
    return this.physicalConnection.isOpen();
  }

  @Override
  public @Nullable DataUnit readDataUnit(long timeoutMillis) throws IOException {
    // An absolute deadline, so the whole data unit must arrive within timeoutMillis, however many
    // partial reads it takes.
    long timeoutTo = System.currentTimeMillis() + timeoutMillis;
    var decoder = DataUnit.Decoder.create();
    while (!decoder.finished()) {
      // Zero or negative timeouts are passed on unchanged; zero waits without limit.
      long timeout = timeoutMillis > 0 ? timeoutTo - System.currentTimeMillis() : timeoutMillis;
      // The deadline passed in the middle of a data unit, so it is reported as a communication
      // failure.
      if (timeoutMillis > 0 && timeout <= 0) {
        throw new TransportException(I18N.get().getTransportCommunicationExceptionMessage());
      }
      // Reads no more than the decoder still needs, so bytes past this data unit stay in the
      // channel for the next read.
      var buf = ByteBuffer.allocateDirect(decoder.getMinimalRemainingBytes());
      int read = this.physicalConnection.read(buf, timeout);
      // End of stream before the first byte means no data unit; after it, the unit is truncated.
      if (read == -1) {
        if (decoder.virgin()) {
          return null;
        } else {
          throw new TransportException(I18N.get().getInvalidDataUnitExceptionMessage());
        }
      }
      buf.flip();
      // Zero bytes means a timeout or interruptRead(). null is returned even in the middle of a
      // unit, and bytes already decoded are dropped.
      if (buf.limit() == 0) {
        return null;
      }
      decoder.decodeNextBytes(buf);
    }
    return decoder.getDataUnit();
  }

  @Override
  public void writeDataUnit(DataUnit dataUnit) throws IOException {
    // TCP/IP sends the encoded unit without framing, CRC or waiting for an acknowledgement.
    this.physicalConnection.write(ByteBuffer.wrap(DataUnit.Encoder.encode(dataUnit)));
  }

  /**
   * Returns a builder for TCP/IP transport connection.
   */
  public static Builder build() {
    return new Builder();
  }

    /**
     * Creates TCP/IP transport connection.
     * @param physicalConnection The physical connection to use.
     * @return A TCP/IP transport connection.
     */
  public static TransportConnection create(PhysicalConnection physicalConnection) {
    return new LoggingTransportConnection(new TcpIpTransportConnection(physicalConnection));
  }
}
