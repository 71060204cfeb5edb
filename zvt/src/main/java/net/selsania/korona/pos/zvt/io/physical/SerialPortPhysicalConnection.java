/*
 * Wraps an RXTX serial port as a PhysicalConnection: the static open methods create and configure
 * the port, and read, write and close work on it directly. Reads use the driver's receive timeout
 * when the driver accepts one. Otherwise one thread at a time polls the input stream and is
 * recorded in readingThread, so interruptRead can interrupt it. The connected flag only records
 * whether close has run.
 */
package net.selsania.korona.pos.zvt.io.physical;

import gnu.io.NativeResourceException;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.UnsupportedCommOperationException;
import gnu.io.factory.RxTxPortCreator;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.time.Instant;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.jspecify.annotations.Nullable;

/**
 * A serial port connection.
 */
public final class SerialPortPhysicalConnection implements PhysicalConnection {
  /**
   * Used by open to upper-case port names on Windows, so "com3" becomes "COM3".
   */
  private static final boolean IS_WINDOWS = System.getProperty("os.name").contains("Windows");

  private final AtomicBoolean connected;
  /**
   * Set only by the polling branch of read and cleared in its finally block; interruptRead
   * interrupts whatever thread is found here.
   */
  private final AtomicReference<@Nullable Thread> readingThread = new AtomicReference<>();
  private final RXTXPort serialPort;

  private SerialPortPhysicalConnection(RXTXPort serialPort) {
    this.serialPort = serialPort;
    this.connected = new AtomicBoolean(true);
  }

  @Override
  public void close() throws IOException {
    try {
      this.serialPort.close();
    } catch (UnsatisfiedLinkError e) {
      throw new IllegalStateException(e.getMessage(), e);
    } finally {
      connected.set(false);
    }
  }

  @Override
  public void interruptRead() {
    var thread = readingThread.get();
    if (thread != null) {
      thread.interrupt();
    }
  }

  @Override
  public boolean isOpen() {
    return connected.get();
  }

  @Override
  public int read(ByteBuffer buf, long timeoutMillis) throws IOException {
    // If the driver accepts the timeout, a plain blocking read is bounded by it; otherwise the
    // polling branch below does the waiting.
    this.serialPort.enableReceiveTimeout((int) timeoutMillis);
    if (this.serialPort.isReceiveTimeoutEnabled()) {
      return read(buf);
    } else {
      // Only one poller at a time: a second concurrent caller gets 0 at once instead of competing
      // for the stream.
      if (readingThread.compareAndExchange(null, Thread.currentThread()) != null) {
        return 0;
      }
      try {
        var timeout = Instant.now().plusMillis(timeoutMillis);
        var ins = this.serialPort.getInputStream();
        // Thread.interrupted clears the flag, so an interrupt from interruptRead ends this loop
        // with 0 and leaves the thread uninterrupted.
        while (!Thread.interrupted()) {
          if (ins.available() > 0) {
            return read(buf);
          } else {
            try {
              // Polls every 5 ms, so a 200 ms timeout gives about 40 checks of available before 0
              // is returned.
              Thread.sleep(5);
              if (Instant.now().isAfter(timeout)) {
                return 0;
              }
            } catch (InterruptedException e) {
              // Restores the interrupt status that the thrown exception cleared, so callers can
              // still see it.
              Thread.currentThread().interrupt();
              return 0;
            }
          }
        }
        return 0;
      } finally {
        readingThread.set(null);
      }
    }
  }

  @Override
  public int write(ByteBuffer buf) throws IOException {
    try (var in = Channels.newChannel(this.serialPort.getOutputStream())) {
      return in.write(buf);
    }
  }

  private int read(ByteBuffer buf) throws IOException {
    try (var in = Channels.newChannel(this.serialPort.getInputStream())) {
      return in.read(buf);
    }
  }

  /**
   * Opens the specified port with a baud rate of 9600.
   * @param port The port to open.
   * @return Returns the opened serial port connection.
   */
  public static SerialPortPhysicalConnection open(String port) throws IOException {
    return open(port, 9600);
  }

  /**
   * Opens the specified port.
   * @param port The port to open.
   * @param baud The designated baud rate.
   * @return Returns the opened serial port connection.
   */
  public static SerialPortPhysicalConnection open(String port, int baud) throws IOException {
    try {
      var serialPort = new RxTxPortCreator().createPort(IS_WINDOWS ? port.toUpperCase(Locale.ROOT) : port);
      try {
        // Sets 8 data bits and 1 stop bit at the given baud rate. If this setup fails, the port is
        // closed before rethrowing so it is not left held.
        serialPort.setSerialPortParams(baud, 8, 1, 0);
        serialPort.notifyOnDataAvailable(true);
      } catch (UnsupportedCommOperationException | RuntimeException e) {
        serialPort.close();
        throw e;
      }
      return new SerialPortPhysicalConnection(serialPort);
    } catch (NativeResourceException | NoSuchPortException | UnsupportedCommOperationException | PortInUseException e) {
      throw new IOException(e.getMessage(), e);
    }
  }
}
