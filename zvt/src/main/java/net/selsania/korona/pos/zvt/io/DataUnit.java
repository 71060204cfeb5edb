/*
 * Holds one protocol message as a byte array: two control bytes followed by the data, with the
 * length field kept only in the encoded form. Decoder rebuilds a unit from wire bytes through a
 * state machine. It reads two control bytes, then a one- or three-byte length, then the data, and
 * allocates the buffer once the length is known. Encoder does the reverse and picks the short or
 * long length form. Equality and hashing cover the whole buffer, so two units are equal exactly
 * when their control and data bytes match.
 */
package net.selsania.korona.pos.zvt.io;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;

import net.selsania.korona.pos.zvt.HexUtil;

import org.jspecify.annotations.Nullable;

/**
 * A data unit consists of 2 bytes for the identifier of the control field, 1 byte length field that specifies the length of the data field and the data field.
 * If the data field is longer than 254 bytes, the single byte length field contains an FF byte followed by two bytes data length field with low byte first.
 */
public final class DataUnit implements Serializable {

    /**
     * This class decodes incoming data units byte by byte or by byte arrays.
     * One decoder can decode only one data unit and must recreated using {@link #create()} to decode the next data unit.
     */
    public static final class Decoder {

        /**
         * Each state takes one byte and chooses the next state. getMinimalRemainingBytes gives a
         * lower bound on the bytes still needed, and counts data bytes only once the length is
         * known.
         */
        private enum State {
            CONTROL_1 {
                @Override
                int decodeNextByte(Decoder decoder, byte value) {
                    decoder.control1 = value;
                    decoder.state = CONTROL_2;
                    return 1;
                }

                @Override
                int getMinimalRemainingBytes(Decoder decoder) {
                    return 3;
                }
            },
            CONTROL_2 {
                @Override
                int decodeNextByte(Decoder decoder, byte value) {
                    decoder.control2 = value;
                    decoder.state = State.LENGTH_1;
                    return 1;
                }

                @Override
                int getMinimalRemainingBytes(Decoder decoder) {
                    return 2;
                }
            },
            DATA {
                @Override
                int decodeNextByte(Decoder decoder, byte value) {
                    // Data goes after the two control bytes, in the buf that lengthDecoded sized
                    // to length + 2.
                    decoder.buf[2 + decoder.read] = value;
                    decoder.incRead(1);
                    return 1;
                }

                @Override
                int getMinimalRemainingBytes(Decoder decoder) {
                    return decoder.length - decoder.read;
                }
            },
            FINISHED {
                @Override
                int decodeNextByte(Decoder decoder, byte value) {
                    // Bytes after the end are reported as 0 decoded, which lets the caller see
                    // where the unit ended.
                    return 0;
                }

                @Override
                int getMinimalRemainingBytes(Decoder decoder) {
                    return 0;
                }
            },
            LENGTH_1 {
                @Override
                int decodeNextByte(Decoder decoder, byte value) {
                    decoder.length = value & 0xFF;
                    // 0xFF selects the long form, where the next two bytes hold the length, low
                    // byte first.
                    if (decoder.length == 0xFF) {
                        decoder.state = LENGTH_2;
                    } else {
                        decoder.lengthDecoded();
                    }
                    return 1;
                }

                @Override
                int getMinimalRemainingBytes(Decoder decoder) {
                    return 1;
                }
            },
            LENGTH_2 {
                @Override
                int decodeNextByte(Decoder decoder, byte value) {
                    decoder.length = value & 0xFF;
                    decoder.state = LENGTH_3;
                    return 1;
                }

                @Override
                int getMinimalRemainingBytes(Decoder decoder) {
                    // Counts this byte and the high byte that follows it.
                    return 2;
                }
            },
            LENGTH_3 {
                @Override
                int decodeNextByte(Decoder decoder, byte value) {
                    // Example: after FF, the bytes 2C 01 give 0x2C | (0x01 << 8) = 300.
                    decoder.length = ((value & 0xFF) << 8) | decoder.length;
                    decoder.lengthDecoded();
                    return 1;
                }

                @Override
                int getMinimalRemainingBytes(Decoder decoder) {
                    return 1;
                }
            };

            /**
             * Decode the next byte
             * @return number of decoded bytes
             */
            abstract int decodeNextByte(Decoder decoder, byte value);

            abstract int getMinimalRemainingBytes(Decoder decoder);
        }

        /**
         * Empty until lengthDecoded replaces it; the fields are package-private so the State
         * constants can write them.
         */
        byte[] buf = new byte[0];
        byte control1;
        byte control2;
        int length;
        int read;

        private State state = State.CONTROL_1;

        private Decoder() {
            super();
        }

        /**
         * Decode the next byte
         * @return number of decoded bytes
         */
        public int decodeNextByte(byte value) {
            return state.decodeNextByte(this, value);
        }

        /**
         * Decode the next bytes
         * @return number of decoded bytes
         */
        public int decodeNextBytes(byte... bytes) {
            return decodeNextBytes(ByteBuffer.wrap(bytes));
        }

        /**
         * Decode the next bytes
         * @return number of decoded bytes
         */
        public int decodeNextBytes(byte[] bytes, int off, int len) {
            return decodeNextBytes(ByteBuffer.wrap(bytes, off, len));
        }

        /**
         * Decode the remaining bytes
         * @return number of decoded bytes
         */
        public int decodeNextBytes(ByteBuffer bb) {
            // The result counts only bytes that went into the unit. For 80 00 02 AA BB CC, three
            // header bytes pass through the states, DATA copies min(3, 2) = 2, and the call
            // returns 5 with CC still in the buffer.
            int len = bb.remaining();
            int ret = 0;
            for (int i = 0; i < len; ) {
                if (state == State.DATA) {
                    int minlen = Math.min(bb.remaining(), length - read);
                    // Bulk copy of as many data bytes as are available and needed; then the buffer
                    // is either empty or the unit is finished, so the loop ends.
                    bb.get(buf, 2 + read, minlen);
                    incRead(minlen);
                    ret += minlen;
                    i = len; // exit loop
                } else {
                    ret += decodeNextByte(bb.get());
                    i++;
                }
            }
            return ret;
        }

        public boolean finished() {
            return state == State.FINISHED;
        }

        public @Nullable DataUnit getDataUnit() {
            if (!finished()) {
                throw new IllegalStateException("Decoding is not finished");
            }
            // The private varargs constructor clones buf, so the unit does not share the decoder's
            // array.
            return new DataUnit(buf);
        }

        public int getMinimalRemainingBytes() {
            return state.getMinimalRemainingBytes(this);
        }

        /**
         * Decoding not yet started?
         */
        public boolean virgin() {
            return state == State.CONTROL_1;
        }

        /**
         * FINISHED is reached only when read equals length exactly; callers never add more than
         * length - read.
         */
        void incRead(int value) {
            read += value;
            if (read == this.length) {
                this.state = State.FINISHED;
            }
        }

        void lengthDecoded() {
            // A zero length finishes at once and yields a unit with control bytes only.
            this.state = length > 0 ? State.DATA : State.FINISHED;
            this.buf = new byte[length + 2];
            buf[0] = control1;
            buf[1] = control2;
            read = 0;
        }

        public static Decoder create() {
            return new Decoder();
        }
    }

    public static final class Encoder {

        private Encoder() {
            super();
        }

        public static byte[] encode(DataUnit dataUnit) {
            final int dataLength = dataUnit.dataLength();
            // 255 itself needs the long form, because a single FF byte marks the long form. For
            // 300 data bytes the header is 80 00 FF 2C 01, five bytes.
            boolean big = dataLength >= 0xFF;
            final int dataStartIndex = big ? 5 : 3;
            byte[] ret = new byte[dataStartIndex + dataLength];
            ret[0] = dataUnit.control1();
            ret[1] = dataUnit.control2();
            if (big) {
                ret[2] = (byte) 0xFF;
                ret[3] = (byte) (dataLength & 0x00FF);
                ret[4] = (byte) ((dataLength & 0xFF00) >> 8);
            } else {
                ret[2] = (byte) dataLength;
            }
            dataUnit.copyDataTo(0, ret, dataStartIndex, dataLength);
            return ret;
        }
    }

    private static final long serialVersionUID = -8140997721442035303L;

    /**
     * Control bytes at indexes 0 and 1 and data from index 2; the length field is never stored.
     */
    private final byte[] buf;

    /**
     * Takes all remaining bytes and advances the buffer's position; the first two bytes become the
     * control field, so at least two are expected.
     */
    public DataUnit(ByteBuffer buffer) {
        super();
        this.buf = new byte[buffer.remaining()];
        buffer.get(buf);
    }

    private DataUnit(byte... data) {
        super();
        buf = data.clone();
    }

    private DataUnit(byte control1, byte control2, byte... data) {
        super();
        // 0xFFFF is the largest value the two-byte long length field can hold.
        if (data.length > 0xFFFF) {
            throw new IllegalArgumentException("too much data");
        }
        this.buf = new byte[2 + data.length];
        this.buf[0] = control1;
        this.buf[1] = control2;
        System.arraycopy(data, 0, this.buf, 2, data.length);
    }

    public byte control1() {
        return buf[0];
    }
    
    public byte control2() {
        return buf[1];
    }
    
    public void copyDataTo(byte[] dest, int destPos) {
        copyDataTo(0, dest, destPos, dataLength());
    }

    public void copyDataTo(int srcPos, byte[] dest, int destPos, int length) {
        // srcPos counts from the start of the data, past the two control bytes.
        System.arraycopy(buf, srcPos + 2, dest, destPos, length);
    }

    /**
     * data without header, length
     */
    public byte[] data() {
        return Arrays.copyOfRange(buf, 2, buf.length);
    }

    public byte data(int index) {
        return buf[2 + index];
    }

    public int dataLength() {
        return buf.length - 2;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj == this || obj instanceof DataUnit other && Arrays.equals(this.buf, other.buf);
    }

    public int getMessageType() {
        // Masking stops the signed bytes from sign-extending; control bytes 80 00 give 0x8000, not
        // a negative number.
        return ((control1() & 0xFF) << 8) | (control2() & 0xFF);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(buf);
    }

    public ByteBuffer toByteBuffer() {
        // Read-only view of the internal array, control bytes included, without the length field.
        return ByteBuffer.wrap(buf).asReadOnlyBuffer();
    }

    @Override
    public String toString() {
        // Prints the control bytes in parentheses, then the encoded length field in brackets, then
        // a hex dump of the data. The dump offsets start at the header size, so control 80 00 with
        // two data bytes gives "(80 00) [02]" and dump offsets from 00000003.
        StringBuilder ret = new StringBuilder(buf.length * 3);
        byte[] tmp = Encoder.encode(this);
        ret.append("(");
        HexUtil.FORMAT.toHexDigits(ret, tmp[0]);
        ret.append(" "); // delimiter
        HexUtil.FORMAT.toHexDigits(ret, tmp[1]);
        ret.append(") [");
        // encode writes FF at index 2 only in the long form, so this tells which form is in use.
        boolean big = tmp[2] == (byte) 0xFF;
        int start = big ? 5 : 3;
        if (big) {
            for (int i = 2; i < start; i++) {
                if (i > 2) {
                    ret.append(" "); // delimiter
                }
                HexUtil.FORMAT.toHexDigits(ret, tmp[i]);
            }
        } else {
            HexUtil.FORMAT.toHexDigits(ret, tmp[2]);
        }
        ret.append("]\n");
        HexUtil.hexdump(ret, tmp, start, tmp.length - start);
        return ret.toString();
    }

    public static DataUnit create(byte control1, byte control2, byte... data) {
        return new DataUnit(control1, control2, data);
    }

    public static DataUnit create(ByteBuffer buffer) {
        return new DataUnit(buffer);
    }

    /**
     * Accepts unsigned values 0 to 255 so callers can pass 0x80 without a byte cast; the range
     * check stops the cast from silently truncating larger values.
     */
    public static DataUnit create(int control1, int control2, byte... data) {
        if (control1 < 0 || control1 > 0xFF) {
            throw new IllegalArgumentException("control1 out of range");
        }
        if (control2 < 0 || control2 > 0xFF) {
            throw new IllegalArgumentException("control2 out of range");
        }
        return create((byte) control1, (byte) control2, data);
    }
}
