package net.selsania.korona.pos.zvt.io.physical;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A physical connection through a socket channel.
 */
public final class SocketChannelPhysicalConnection implements PhysicalConnection {
  private final SocketChannel channel;
  private final AtomicBoolean reading = new AtomicBoolean();
  private final Selector selectorRead;

  /**
   * Creates a new socket channel physical connection.
   * @param channel The underlying channel to use.
   */
  public SocketChannelPhysicalConnection(SocketChannel channel) throws IOException {
    this.channel = Objects.requireNonNull(channel);
    this.selectorRead = Selector.open();
    // register() requires a non-blocking channel; both accept() and open() configure it that way.
    channel.register(this.selectorRead, SelectionKey.OP_READ);
  }

  @Override
  public void close() throws IOException {
    try {
      this.channel.close();
    } finally {
      this.selectorRead.close();
    }
  }

  @Override
  public void interruptRead() {
    // A selector wakeup is sent only while a read is pending. The interrupted select then returns
    // with no selected key, and read() returns 0.
    if (reading.get()) {
      this.selectorRead.wakeup();
    }
  }

  @Override
  public boolean isOpen() {
    return this.channel.isOpen();
  }

  @Override
  public int read(ByteBuffer buf, long timeoutMillis) throws IOException {
    try {
      reading.set(true);

      // A timeout of 0 makes select() block until data arrives or wakeup() is called.
      this.selectorRead.select(timeoutMillis);

      Iterator<SelectionKey> it = this.selectorRead.selectedKeys().iterator();
      if (!it.hasNext()) {
        return 0;
      }
      var key = it.next();
      // The handled key is removed, otherwise it would stay in the selected set and be reported
      // again.
      it.remove();

      if (!key.isValid() || !key.isReadable()) {
        return 0;
      }
      return this.channel.read(buf);
    } finally {
      reading.set(false);
    }
  }

  /**
   * Reset the underlying connection (e.g. by shutting down in- and output).
   */
  public void reset() throws IOException {
    // Shuts down both directions but leaves the channel open. close() is still needed.
    this.channel.socket().shutdownInput();
    this.channel.socket().shutdownOutput();
  }

  @Override
  public int write(ByteBuffer buf) throws IOException {
    return this.channel.write(buf);
  }

  /**
   * Accepts a socket channel connection.
   * @return Returns an optional socket channel physical connection if available, an empty optional otherwise.
   */
  public static Optional<SocketChannelPhysicalConnection> accept(ServerSocketChannel serverSocketChannel) throws IOException {
    var channel = serverSocketChannel.accept();
    // A non-blocking server channel returns null when no connection is pending.
    if (channel == null) {
      return Optional.empty();
    }
    channel.configureBlocking(false);
    return Optional.of(new SocketChannelPhysicalConnection(channel));
  }

 /**
   * Opens a socket channel physical connection.
   * @param socketAddress The address to connect to.
   * @return Returns the new socket channel physical connection.
   */
  public static SocketChannelPhysicalConnection open(SocketAddress socketAddress) throws IOException {
    try (var selector = Selector.open()) {
      // Stays true on every path except the successful return, so a failed or interrupted connect
      // always closes the channel.
      boolean closeChannel = true;
      var channel = SocketChannel.open();
      try {
        channel.configureBlocking(false);
        channel.register(selector, SelectionKey.OP_CONNECT);

        channel.connect(socketAddress);

        while (channel.isOpen()) {

          selector.select();
          var it = selector.selectedKeys().iterator();
          while (it.hasNext()) {
            var key = it.next();
            it.remove();
            // finishConnect() returns false while the connection is still pending; the loop then
            // selects again.
            if (key.isConnectable() && channel.finishConnect()) {
              var ret = new SocketChannelPhysicalConnection(channel);
              closeChannel = false;
              return ret;
            }
          }
        }
      } finally {
        if (closeChannel) {
          channel.close();
        }
      }
      // Reached only when the channel was closed before the connection completed.
      throw new IOException("can not connect to " + socketAddress);
    }
  }
}
