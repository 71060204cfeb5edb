/*
 * Frames data units in blocks over a PhysicalConnection. Each block is DLE STX, the payload with
 * every DLE doubled, DLE ETX, then a 16-bit CRC over the payload and ETX, low byte first.
 * writeDataUnit sends a block and waits for an ACK byte, resending up to three times. readDataUnit
 * feeds received bytes one at a time through the State machine into a StateData buffer and answers
 * each block with ACK or NAK. Builder and create both return instances wrapped in
 * LoggingTransportConnection.
 */
package net.selsania.korona.pos.zvt.io.transport;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Objects;

import net.selsania.korona.pos.zvt.I18N;
import net.selsania.korona.pos.zvt.io.DataUnit;
import net.selsania.korona.pos.zvt.io.physical.PhysicalConnection;
import net.selsania.korona.pos.zvt.io.physical.SerialPortPhysicalConnection;

import org.jspecify.annotations.Nullable;

/**
 * A transport connection on the basis of a serial connection.
 */
public final class SerialTransportConnection implements TransportConnection {
  private static final byte ACK = 0x06;
  private static final byte DLE = 0x10;
  private static final byte ETX = 0x03;
  private static final byte NAK = 0x15;
  private static final byte STX = 0x02;

  private final PhysicalConnection physicalConnection;
  /**
   * t1Millis bounds the wait for each byte after the first of a received block; t2Millis bounds
   * the wait for the acknowledgement after a written block.
   */
  private final long t1Millis, t2Millis;

  /**
   * A builder for serial transport connections.
   */
  public static final class Builder implements TransportConnection.Factory {
    String device;
    /**
     * Defaults to SerialPortPhysicalConnection.open, which uses 9600 baud; the setter replaces it.
     */
    PhysicalConnectionFactory physicalConnectionFactory = createPhysicalConnectionFactory();
    Duration timeout1 = Duration.ofMillis(200);
    Duration timeout2 = Duration.ofSeconds(5);

    Builder(String device) {
      this.device = Objects.requireNonNull(device);
    }

    @Override
    public TransportConnection connect() throws IOException {
      return SerialTransportConnection.create(
        physicalConnectionFactory.open(device),
        timeout1.toMillis(),
        timeout2.toMillis()
      );
    }

    public Builder physicalConnectionFactory(PhysicalConnectionFactory value) {
      physicalConnectionFactory = Objects.requireNonNull(value);
      return this;
    }

    public Builder timeout1(Duration value) {
      timeout1 = Objects.requireNonNull(value);
      return this;
    }

    public Builder timeout2(Duration value) {
      timeout2 = Objects.requireNonNull(value);
      return this;
    }

    private static PhysicalConnectionFactory createPhysicalConnectionFactory() {
      return SerialPortPhysicalConnection::open;
    }
  }

  /**
   * Callback to create a physical connection at a given port.
   */
  @FunctionalInterface
  public interface PhysicalConnectionFactory {
    /**
     * Open the physical connection at the given port.
     * @param port The port address.
     * @return The physical connection.
     */
    PhysicalConnection open(String port) throws IOException;
  }

  /**
   * One state per expected position in a block. handle consumes a byte and returns the next state,
   * and END and FAILED absorb every further byte, so the read loop stops on them.
   */
  private enum State {
    END {
      @Override
      public State handle(byte b, StateData data) {
        return this;
      }
    },
    FAILED {
      @Override
      public State handle(byte b, StateData data) {
        return this;
      }
    },
    READ_CRCHI {
      @Override
      public State handle(byte b, StateData data) {
        return data.validateCrc(b) ? END : FAILED;
      }
    },
    READ_CRCLO {
      @Override
      public State handle(byte b, StateData data) {
        data.setMsgCrcLo(b);
        return READ_CRCHI;
      }
    },
    READ_STX {
      @Override
      public State handle(byte b, StateData data) {
        return b == SerialTransportConnection.STX ? READ_TXT : FAILED;
      }
    },
    READ_TXT {
      @Override
      public State handle(byte b, StateData data) {
        if (b == SerialTransportConnection.DLE) {
          return READ_TXTDLE;
        } else {
          data.addBuf(b);
          return this;
        }
      }
    },
    READ_TXTDLE {
      @Override
      public State handle(byte b, StateData data) {
        // After a DLE inside the text, a second DLE is a stuffed data byte and ETX ends the text.
        // ETX enters the CRC but not the buffer, matching buildBlock.
        if (b == SerialTransportConnection.DLE) {
          data.addBuf(b);
          return READ_TXT;
        } else if (b == SerialTransportConnection.ETX) {
          data.addToCrc(b);
          return READ_CRCLO;
        } else {
          return FAILED;
        }
      }
    },
    START {
      @Override
      public State handle(byte b, StateData data) {
        return b == SerialTransportConnection.DLE ? READ_STX : FAILED;
      }
    };

    public abstract State handle(byte b, StateData data);
  }

  private static final class StateData {
    /**
     * Holds the unstuffed payload of one block, up to 65535 bytes; calcCrc starts at 0 as in
     * buildBlock.
     */
    final ByteBuffer buf = ByteBuffer.allocate(65535);
    private int calcCrc, msgCrcLo;

    public void addBuf(byte b) {
      this.buf.put(b);
      addToCrc(b);
    }

    public void addToCrc(byte b) {
      this.calcCrc = crc(b, this.calcCrc);
    }

    public ByteBuffer readBuf() {
      this.buf.flip();
      return this.buf;
    }

    public void setMsgCrcLo(byte lo) {
      this.msgCrcLo = lo & 0xff;
    }

    public boolean validateCrc(byte hi) {
      // Masking after the shift drops sign extension: lo 0x9B and hi 0x33 give 0x339B.
      int msgCrc = ((hi << 8) & 0xff00) | this.msgCrcLo;
      return msgCrc == this.calcCrc;
    }
  }

  private SerialTransportConnection(PhysicalConnection physicalConnection, long t1Millis, long t2Millis) {
    this.physicalConnection = Objects.requireNonNull(physicalConnection);
    this.t1Millis = t1Millis;
    this.t2Millis = t2Millis;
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
    int retryCount = 0;
    long readTimeout = timeoutMillis;
    // virgin stays true only until the first read attempt, so null is returned just when nothing
    // arrives within the caller's timeout.
    boolean virgin = true;

    for (;;) {
      var data = new StateData();
      var state = State.START;
      var readBuf = ByteBuffer.allocateDirect(1);
      while (state != State.END && state != State.FAILED) {
        readBuf.clear();
        int read = physicalConnection.read(readBuf, readTimeout);
        // Every byte after the first, including the first byte of a retried block, waits only
        // t1Millis.
        readTimeout = this.t1Millis;
        if (read > 0) {
          readBuf.flip();
          var b = readBuf.get();
          state = state.handle(b, data);
        } else if (virgin) {
          return null;
        } else {
          // A gap inside the first block leads to a NAK and another attempt; a gap during any
          // retry throws at once.
          if (retryCount != 0) {
            throw new TransportException(I18N.get().getTransportCommunicationExceptionMessage());
          } else {
            state = State.FAILED;
          }
        }
        virgin = false;
      }

      // Every block gets a reply: ACK when the CRC matched, NAK when framing or CRC failed. The
      // ACK is written before the payload is decoded.
      byte answer = state == State.END ? ACK : NAK;
      this.physicalConnection.write(wrap(answer));
      if (answer == ACK) {
        var decoder = DataUnit.Decoder.create();
        decoder.decodeNextBytes(data.readBuf());
        if (!decoder.finished()) {
          throw new TransportException(I18N.get().getInvalidDataUnitExceptionMessage());
        }
        return decoder.getDataUnit();
      }

      // Trace: attempts with retryCount 0 and 1 are followed by a retry; after the NAK for the
      // third attempt (retryCount 2), the read gives up.
      if (retryCount >= 2) {
        throw new TransportException(I18N.get().getTransportCommunicationExceptionMessage());
      }
      ++retryCount;
    }
  }

  @Override
  public void writeDataUnit(DataUnit dataUnit) throws IOException {
    var writeBuf = buildBlock(DataUnit.Encoder.encode(dataUnit));
    // The mark at position 0 lets reset rewind to the whole block for each resend.
    writeBuf.mark();
    var readBuf = ByteBuffer.allocateDirect(1);
    int count = 0;
    do {
      writeBuf.reset();
      int written = this.physicalConnection.write(writeBuf);
      // A write that sends nothing ends the attempts and leads straight to the exception.
      if (written <= 0) {
        break;
      }
      readBuf.clear();
      int read = this.physicalConnection.read(readBuf, this.t2Millis);
      if (read > 0) {
        readBuf.flip();
        byte b = readBuf.get();
        // Any other reply, such as NAK, or no reply within t2Millis leads to a resend. Count
        // values 0, 1 and 2 give three sends in all.
        if (b == ACK) {
          return;
        }
      }
    } while (++count < 3);
    throw new TransportException(I18N.get().getTransportCommunicationExceptionMessage());
  }

  /**
   * Creates a builder for a transport connection.
   * @param device The device address where connect.
   * @return A builder where you can adjust and configure the transport connection.
   */
  public static Builder build(String device) {
    return new Builder(device);
  }

    /**
     * Creates a serial transport connection.
     * @param physicalConnection The physical connection to use.
     * @param t1Millis The timeout in milliseconds for reading the subsequent bytes of a block.
     * @param t2Millis The timeout in milliseconds to wait for the acknowledgement after writing a block.
     * @return The serial transport connection.
     */
  public static TransportConnection create(PhysicalConnection physicalConnection, long t1Millis, long t2Millis) {
    // The returned connection is wrapped for logging, and this also applies to connections from
    // Builder.connect.
    return new LoggingTransportConnection(new SerialTransportConnection(physicalConnection, t1Millis, t2Millis));
  }

  private static ByteBuffer buildBlock(byte[] dataUnit) {
    // In the worst case every payload byte is a DLE and gets doubled, plus 6 framing bytes, so a
    // 3-byte unit needs at most 12.
    var ret = ByteBuffer.allocateDirect(dataUnit.length * 2 + 6);
    ret.put(DLE);
    ret.put(STX);
    var crc = 0;
    for (var b: dataUnit) {
      if (b == DLE) {
        ret.put(b);
      }
      ret.put(b);
      crc = crc(b, crc);
    }
    ret.put(DLE);
    ret.put(ETX);
    // DLE and STX stay out of the CRC, and the stuffed extra DLE goes into the buffer only, so
    // both ends compute the same value over the plain payload and ETX.
    crc = crc(ETX, crc);
    ret.put((byte) (crc & 0xff));
    ret.put((byte) ((crc & 0xff00) >> 8));
    ret.flip();
    return ret;
  }

  /**
   * Folds one byte into the running 16-bit CRC; for example crc(0x03, 0) gives mix 0x33 and
   * returns 0x3300 ^ 0x198 ^ 0x3 = 0x339B.
   */
  private static int crc(byte data, int crc) {
    int ret = crc;
    int mix = 0;
    ret ^= (data) & 0xff;
    mix = (ret ^ (ret << 4)) & 0xff;
    ret = (ret >> 8) ^ (mix << 8) ^ (mix << 3) ^ (mix >> 4);
    ret &= 0xffff;
    return ret;
  }

  private static ByteBuffer wrap(byte b) {
    return ByteBuffer.wrap(new byte[]{b});
  }
}
