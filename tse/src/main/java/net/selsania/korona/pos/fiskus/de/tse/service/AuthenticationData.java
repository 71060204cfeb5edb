/*
 * Holds the three TSE credentials as immutable Pin values and turns each Pin into bytes according
 * to its Format: BCD writes one byte per decimal digit, STRING takes the UTF-8 bytes. Whole sets
 * move through Source and Sink, always in the order PUK, admin PIN, time admin PIN, and through
 * Mapping, which rewrites any subset of the three. Every change builds a new instance, and the
 * all-empty IDENTITY stays a single shared instance even after deserialization.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;
import net.selsania.util.Try;

import org.jspecify.annotations.NonNull;

/**
 * Authentication data for TSE service.
 *
 * <p>AuthenticationData contains the three authentication PINs required for TSE operations:
 * admin PUK (Personal Unblocking Key), admin PIN, and time admin PIN. Each is represented
 * as a {@link Pin} value object with format information.
 *
 * <p><strong>Pin Formats:</strong>
 * <ul>
 *   <li><strong>BCD:</strong> numeric string as unpacked BCD (one digit per byte)</li>
 *   <li><strong>STRING:</strong> UTF-8 string representation</li>
 * </ul>
 *
 * @see Pin
 */
public record AuthenticationData(Pin adminPuk, Pin adminPin, Pin timeAdminPin) implements Serializable {
    /**
     * Rejects a null component with NullPointerException, so flushTo, map and the with methods
     * pass values on unchecked.
     */
    public AuthenticationData {
        Objects.requireNonNull(adminPuk);
        Objects.requireNonNull(adminPin);
        Objects.requireNonNull(timeAdminPin);
    }

    public record Pin(Format format, String value) implements Serializable {
        public Pin {
            Objects.requireNonNull(format);
            Objects.requireNonNull(value);
        }

        public enum Format {
            /**
             * When Try holds no int, as for empty or non-numeric text, orElse gives 0 and the
             * result is value.length() zero bytes. Text "0012" parses to 12 and comes out as the
             * bytes 0,0,1,2.
             */
            BCD(value -> {
                Integer number = Try.of(value).map(Integer::valueOf).orElse(0);
                return toUnpackedBCD(number.intValue(), value.length());
            }),
            STRING(value -> {
                return value.getBytes(StandardCharsets.UTF_8);
            });

            private final Function<@NonNull String, byte @NonNull []> byteDataMapping;

            Format(Function<@NonNull String, byte @NonNull []> byteDataMapping) {
                this.byteDataMapping = byteDataMapping;
            }

            public Pin create(String value) {
                return new Pin(this, value);
            }

            /**
             * Writes the decimal digits right-aligned into a zero-filled array and returns exactly
             * len bytes. For value 345 and len 5: digits is 3, ret has length 5, min is 2, and the
             * result is 0,0,3,4,5. When digits exceeds len, copyOf keeps the leading len bytes.
             */
            private static byte[] toUnpackedBCD(int value, int len) {
                if (value == 0) {
                    return new byte[len];
                }
                // Counts decimal digits: 345 gives floor(2.54 + 1) = 3.
                int digits = (int) Math.floor(Math.log10(Math.abs(value)) + 1.0d);
                byte[] ret = new byte[Math.max(digits, len)];
                int min = ret.length - digits;
                int remaining = Math.abs(value);
                for (int i = ret.length - 1; i >= min; i--) {
                    ret[i] = (byte) (remaining % 10);
                    remaining /= 10;
                }
                return Arrays.copyOf(ret, len);
            }
        }

        /**
         * Cuts the value to its first length characters or pads it on the right with '0'
         * characters, keeping the format. With length 4, "12" becomes "1200" and "12345" becomes
         * "1234". A negative length makes substring throw.
         */
        public Pin ensureLengthOf(int length) {
            int valueLength = this.value.length();
            if (valueLength > length) {
                return new Pin(this.format, this.value.substring(0, length));
            }
            if (valueLength < length) {
                return new Pin(this.format, this.value + (IntStream.range(0, length - valueLength).mapToObj(i -> {
                    return "0";
                }).collect(Collectors.joining())));
            }
            return this;
        }

        public boolean isEmpty() {
            return this.value.isEmpty();
        }

        public ByteData toByteData() {
            return ByteData.fromByteArray(this.format.byteDataMapping.apply(this.value));
        }

        /**
         * Returns the raw value, so concatenating or logging a Pin shows the value itself.
         */
        public String toString() {
            return this.value;
        }

        /**
         * Keeps the characters and changes only how toByteData encodes them.
         */
        public Pin withFormat(Format newFormat) {
            return new Pin(newFormat, this.value);
        }
    }

    public static AuthenticationData of(Pin adminPuk, Pin adminPin, Pin timeAdminPin) {
        return new AuthenticationData(adminPuk, adminPin, timeAdminPin);
    }

    public static final AuthenticationData IDENTITY = of(Pin.Format.STRING.create(""), Pin.Format.STRING.create(""), Pin.Format.STRING.create(""));

    public interface Source {
        Pin receiveAdminPuk();

        Pin receiveAdminPin();

        Pin receiveTimeAdminPin();
    }

    /**
     * Self-typed, so each flush call returns the concrete sink and the calls chain without casts.
     */
    public interface Sink<T extends Sink<T>> {
        T flushAdminPuk(Pin pin);

        T flushAdminPin(Pin pin);

        T flushTimeAdminPin(Pin pin);
    }

    /**
     * After deserialization, an instance equal to IDENTITY is replaced by the shared constant, so
     * reference checks against IDENTITY keep working.
     */
    private Object readResolve() {
        return equals(IDENTITY) ? IDENTITY : this;
    }

    /**
     * Each flush goes to the sink returned by the previous call, and the last sink is returned.
     */
    public <T extends @NonNull Sink<T>> T flushTo(T sink) {
        return sink.flushAdminPuk(this.adminPuk).flushAdminPin(this.adminPin).flushTimeAdminPin(this.timeAdminPin);
    }

    public static AuthenticationData receiveFrom(Source source) {
        return of(source.receiveAdminPuk(), source.receiveAdminPin(), source.receiveTimeAdminPin());
    }

    /**
     * Every method defaults to returning its input, so an implementation overrides only the pins
     * it rewrites.
     */
    public interface Mapping {
        default Pin mapAdminPuk(Pin value) {
            return value;
        }

        default Pin mapAdminPin(Pin value) {
            return value;
        }

        default Pin mapTimeAdminPin(Pin value) {
            return value;
        }
    }

    public AuthenticationData map(Mapping mapping) {
        return of(mapping.mapAdminPuk(this.adminPuk), mapping.mapAdminPin(this.adminPin), mapping.mapTimeAdminPin(this.timeAdminPin));
    }

    public AuthenticationData withAdminPin(Pin newAdminPin) {
        return of(this.adminPuk, newAdminPin, this.timeAdminPin);
    }

    public AuthenticationData withAdminPuk(Pin newAdminPuk) {
        return of(newAdminPuk, this.adminPin, this.timeAdminPin);
    }

    public AuthenticationData withTimeAdminPin(Pin newTimeAdminPin) {
        return of(this.adminPuk, this.adminPin, newTimeAdminPin);
    }
}
