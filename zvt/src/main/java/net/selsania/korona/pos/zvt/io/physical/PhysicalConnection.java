package net.selsania.korona.pos.zvt.io.physical;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An abstraction of a physical connection.
 */
public interface PhysicalConnection extends Closeable {
  /**
   * Interrupt a pending blocking read.
   */
  void interruptRead();

  /**
   * Returns whether this physical connection is open.
   * @return Returns <b>false</b> if this connection has been closed.
   */
  boolean isOpen();

  /**
   * Reads bytes from this physical connection into the specified buffer. The read may be interrupted by another
   * thread. In this case 0 will be returned.
   * @param dst The buffer where to read into.
   * @param timeoutMillis The number of milliseconds to wait for something to read.
   * @return Returns the number of bytes read; -1 if end of stream. 0 will be returned if there is no data to be
   * read.
   */
  int read(ByteBuffer dst, long timeoutMillis) throws IOException;

  /**
   * Writes the specified buffer to this physical connection.
   * @param src The buffer to write.
   * @return Returns the number of bytes written.
   */
  int write(ByteBuffer src) throws IOException;
}
