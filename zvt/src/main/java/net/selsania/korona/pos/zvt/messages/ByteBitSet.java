/*
 * Models a single byte of flags that is read through single-bit and multi-bit masks. Updates are
 * built as IntUnaryOperator values by ByteBit.set or ByteMask.set and passed to map, so
 * implementations produce the changed set from the new int. createFieldFormat maps the type to a
 * one-byte field by decoding the byte to an int and handing it to the given factory.
 */
package net.selsania.korona.pos.zvt.messages;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.function.IntFunction;
import java.util.function.IntUnaryOperator;

public interface ByteBitSet extends Serializable {
    record ByteBit(int index) implements Serializable {
        public ByteBit {
            if (index < 0 || index >= 8) {
                throw new IllegalArgumentException("bit index out of range");
            }
        }

        /**
         * With index 3 and value 0x08, the test 0x08 & 0x08 is non-zero, so it returns true.
         */
        public boolean get(int byteBitset) {
            return (byteBitset & (1 << index)) != 0;
        }

        public IntUnaryOperator set(boolean value) {
            return value
                    ? (bits) -> bits | (1 << index)
                    : (bits) -> bits & ~(1 << index);
        }
    }

    record ByteMask(int mask) {
        public ByteMask {
            // Any bit above the low eight, such as 0x100, is rejected.
            if ((mask & 0xffffff00) != 0) {
                throw new IllegalArgumentException("bit index out of range");
            }
        }

        public int get(int byteBitset) {
            return byteBitset & mask;
        }

        public IntUnaryOperator set(int value) {
            // The value must lie inside the mask, so mask 0x0C with value 0x10 throws.
            if ((value & ~mask) != 0) {
                throw new IllegalArgumentException("value out of range");
            }
            // Mask bits are cleared before the value is ORed in. With mask 0x0C, bits 0x04
            // and value 0x08, the result is 0x08.
            return (bits) -> (bits & ~mask) | (mask & value);
        }
    }

    default boolean get(ByteBit bit) {
        return bit.get(value());
    }

    default int get(ByteMask mask) {
        return mask.get(value());
    }

    ByteBitSet map(IntUnaryOperator operator);

    int value();

    static ByteBit bit(int index) {
        return new ByteBit(index);
    }

    static <T extends ByteBitSet> FieldFormat<T> createFieldFormat(IntFunction<? extends T> factory) {
        return new FieldFormat<>() {
            @Override
            public T decode(ByteBuffer buf) throws IllegalArgumentException {
                return factory.apply(FieldFormat.createByteInt().decode(buf));
            }

            @Override
            public ByteBuffer encode(T bits) {
                return FieldFormat.createByteInt().encode(bits.value());
            }
        };
    }

    static ByteMask mask(int mask) {
        return new ByteMask(mask);
    }

    static String toString(int byteBitSet) {
        // Setting bit 8 keeps the leading zeros: 0x05 becomes 100000101, and dropping the first
        // char gives 00000101.
        return Integer.toBinaryString((byteBitSet & 0xff) | 0x100).substring(1);
    }
}
