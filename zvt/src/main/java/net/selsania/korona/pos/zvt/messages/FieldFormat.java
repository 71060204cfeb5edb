package net.selsania.korona.pos.zvt.messages;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public abstract class FieldFormat<T> {

  public abstract T decode(ByteBuffer buf) throws IllegalArgumentException;


  public abstract ByteBuffer encode(T value);


  public static FieldFormat<BigInteger> createBcdBigInteger() {
    return BcdBigIntegerFieldFormat.INSTANCE;
  }


  public static FieldFormat<BigInteger> createBcdBigInteger(int minEncodeBytes) {
    return new BcdBigIntegerFieldFormat(new BcdStringFieldFormat(false, minEncodeBytes, false),
      false,
      false);
  }


  public static FieldFormat<Integer> createBcdInteger() {
    return BcdIntegerFieldFormat.INSTANCE;
  }


  public static FieldFormat<Byte> createByte() {
    return ByteFieldFormat.INSTANCE;
  }


  public static FieldFormat<byte[]> createByteArray() {
    return ByteArrayFieldFormat.INSTANCE;
  }


  public static FieldFormat<Integer> createByteInt() {
    return ByteIntFieldFormat.INSTANCE;
  }


  public static FieldFormat<Container> createContainer() {
    return ContainerFieldFormat.INSTANCE;
  }


  public static FieldFormat<BigInteger> createFilledPackedBcdBigInteger() {
    return new BcdBigIntegerFieldFormat(createPackedBcdString(), true, true);
  }


  public static FieldFormat<Integer> createHiLowInt() {
    return HiLowIntFieldFormat.INSTANCE;
  }


  public static FieldFormat<Integer> createInt() {
    return IntFieldFormat.INSTANCE;
  }


  public static FieldFormat<String> createMasked(final FieldFormat<String> bcdFormat) {
    return new FieldFormat<String>() {

      @Override
      public String decode(ByteBuffer buf) throws IllegalArgumentException {
        return bcdFormat.decode(buf).replace('E', '*');
      }


      @Override
      public ByteBuffer encode(String value) {
        return bcdFormat.encode(value.replace('*', 'E'));
      }

    };
  }


  public static FieldFormat<BigInteger> createPackedBcdBigInteger() {
    return BcdBigIntegerFieldFormat.PACKED_INSTANCE;
  }


  public static FieldFormat<BigInteger> createPackedBcdBigInteger(int minEncodeBytes) {
    return new BcdBigIntegerFieldFormat(createPackedBcdString(minEncodeBytes, false), false, true);
  }


  /**
   * Creates a {@link FieldFormat} for packed-BCD-encoded {@link GregorianCalendar} objects.
   *
   * <p>
   * The pattern is a {@link SimpleDateFormat} pattern. For example, the pattern "dd.MM.yy HH:mm"
   * can be used to represent the BCD date <b>{@code 0x07 0x04 0x13 0x14 0x44}</b>, corresponding
   * to "07.04.13 14:44".
   * </p>
   *
   * @param pattern
   *        the format pattern
   *
   * @return the {@link FieldFormat} corresponding to the specified {@code pattern}
   */
  public static FieldFormat<GregorianCalendar> createPackedBcdCalendar(String pattern) {
    return new BcdCalendarFieldFormat(createPackedBcdString(), pattern);
  }


  public static FieldFormat<Integer> createPackedBcdInteger() {
    return BcdIntegerFieldFormat.PACKED_INSTANCE;
  }


  public static FieldFormat<Integer> createPackedBcdInteger(int minEncodeBytes) {
    return new BcdIntegerFieldFormat(createPackedBcdString(minEncodeBytes, false));
  }


  public static FieldFormat<String> createPackedBcdString() {
    return BcdStringFieldFormat.PACKED_INSTANCE;
  }


  public static FieldFormat<String> createPackedBcdString(int minEncodeBytes, boolean preserved) {
    return new BcdStringFieldFormat(true, minEncodeBytes, preserved);
  }


  public static FieldFormat<Short> createShort() {
    return ShortFieldFormat.INSTANCE;
  }


  public static FieldFormat<String> createString() {
    return StringFieldFormat.ASCII_INSTANCE;
  }


  public static FieldFormat<String> createString(Charset charset) {
    return new StringFieldFormat(charset);
  }


  public static FieldFormat<Duration> createTimeout(TimeUnit unit) {
    return new TimeoutFieldFormat(createPackedBcdInteger(1), unit);
  }


  /**
   * Creates a zero-terminated string {@link FieldFormat} using the default {@link Charset}.
   *
   * @return a zero-terminated string {@link FieldFormat}
   */

  public static FieldFormat<String> createZString() {
    return ZStringFieldFormat.ASCII_INSTANCE;
  }


  /**
   * Creates a zero-terminated string {@link FieldFormat}.
   *
   * @param charset
   *        the {@link Charset}
   *
   * @return a zero-terminated string {@link FieldFormat}
   */
  public static FieldFormat<String> createZString(Charset charset) {
    return new ZStringFieldFormat(createString(charset));
  }


  private static final class BcdBigIntegerFieldFormat extends FieldFormat<BigInteger> {

    private static final FieldFormat<BigInteger> INSTANCE =
      new BcdBigIntegerFieldFormat(BcdStringFieldFormat.INSTANCE, false, false);

    private static final FieldFormat<BigInteger> PACKED_INSTANCE =
      new BcdBigIntegerFieldFormat(BcdStringFieldFormat.PACKED_INSTANCE, false, true);

    private final boolean fillOddLength;
    private final boolean packed;
    private final FieldFormat<String> wrapped;


    BcdBigIntegerFieldFormat(FieldFormat<String> wrapped, boolean fillOddLength, boolean packed) {
      this.wrapped = wrapped;
      this.fillOddLength = fillOddLength;
      this.packed = packed;
    }


    @Override
    public BigInteger decode(ByteBuffer buf) throws IllegalArgumentException {
      String str = wrapped.decode(buf);
      // a leading 'F' is a fill digit, a leading 'D' (unpacked only) marks a negative value
      if (fillOddLength && str.length() > 0) {
        char first = str.charAt(0);
        if (first == 'f' || first == 'F') {
          return new BigInteger(str.substring(1));
        }
      }
      if (!packed && str.length() > 0) {
        char first = str.charAt(0);
        if (first == 'd' || first == 'D') {
          return new BigInteger(str.substring(1)).negate();
        }
      }

      return new BigInteger(str);
    }


    @Override
    public ByteBuffer encode(BigInteger value) {
      String str = !packed && value.signum() < 0 ? "D" + value.negate() : value.toString();
      if (fillOddLength && str.length() % 2 != 0) {
        str = "F" + str;
      }
      return wrapped.encode(str);
    }

  }

  private static final class BcdCalendarFieldFormat extends FieldFormat<GregorianCalendar> {

    private final SimpleDateFormat dateFormat;

    private final FieldFormat<String> wrapped;


    BcdCalendarFieldFormat(FieldFormat<String> wrapped, String dateFormatPattern) {
      this.wrapped = wrapped;
      this.dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.getDefault());
    }


    @Override
    public GregorianCalendar decode(ByteBuffer buf) throws IllegalArgumentException {
      Date time;
      String decodedText = wrapped.decode(buf);
      try {
        time = dateFormat.parse(decodedText);
      } catch (ParseException e) {
        throw new IllegalArgumentException(
          "invalid date " + decodedText + " for pattern " + dateFormat.toPattern(),
          e);
      }
      GregorianCalendar ret = new GregorianCalendar();
      ret.setTime(time);
      return ret;
    }


    @Override
    public ByteBuffer encode(GregorianCalendar value) {
      return wrapped.encode(dateFormat.format(value.getTime()));
    }

  }

  private static final class BcdIntegerFieldFormat extends FieldFormat<Integer> {

    private static final FieldFormat<Integer> INSTANCE =
      new BcdIntegerFieldFormat(BcdStringFieldFormat.INSTANCE);

    private static final FieldFormat<Integer> PACKED_INSTANCE =
      new BcdIntegerFieldFormat(BcdStringFieldFormat.PACKED_INSTANCE);

    private final FieldFormat<String> wrapped;


    BcdIntegerFieldFormat(FieldFormat<String> wrapped) {
      this.wrapped = wrapped;
    }


    @Override
    public Integer decode(ByteBuffer buf) throws IllegalArgumentException {
      return Integer.parseInt(wrapped.decode(buf));
    }


    @Override
    public ByteBuffer encode(Integer value) {
      return wrapped.encode(Integer.toString(value.intValue()));
    }

  }

  private static final class BcdStringFieldFormat extends FieldFormat<String> {

    private static final FieldFormat<String> INSTANCE = new BcdStringFieldFormat(false, 0, false);
    private static final FieldFormat<String> PACKED_INSTANCE =
      new BcdStringFieldFormat(true, 0, false);

    private BcdUtils.Decoder decoder;
    private BcdUtils.Encoder encoder;
    private final int minEncodeBytes;


    BcdStringFieldFormat(boolean packed, int minEncodeBytes, boolean preserved) {
      this.decoder = packed ? BcdUtils.packedDecoder() : BcdUtils.unpackedDecoder();
      this.encoder = packed ? BcdUtils.packedEncoder() : BcdUtils.unpackedEncoder();
      if (preserved) {
        this.decoder = decoder.withFillDigit(15);
        this.encoder = encoder.withFillDigit(15);
      }

      this.minEncodeBytes = minEncodeBytes;
    }


    @Override
    public String decode(ByteBuffer buf) throws IllegalArgumentException {
      return decoder.decode(buf);
    }


    @Override
    public ByteBuffer encode(String value) {
      return ByteBuffer.wrap(encoder.encode(value, minEncodeBytes));
    }

  }

  private static final class ByteArrayFieldFormat extends FieldFormat<byte[]> {

    private static final FieldFormat<byte[]> INSTANCE = new ByteArrayFieldFormat();


    @Override
    public byte[] decode(ByteBuffer buf) {
      return ByteBufferUtils.get(buf);
    }


    @Override
    public ByteBuffer encode(byte[] value) {
      return ByteBuffer.wrap(value.clone());
    }

  }

  private static final class ByteFieldFormat extends FieldFormat<Byte> {

    private static final FieldFormat<Byte> INSTANCE = new ByteFieldFormat();


    @Override
    public Byte decode(ByteBuffer buf) {
      return buf.get();
    }


    @Override
    public ByteBuffer encode(Byte value) {
      return ByteBuffer.wrap(new byte[] {value.byteValue()});
    }

  }

  private static final class ByteIntFieldFormat extends FieldFormat<Integer> {

    private static final FieldFormat<Integer> INSTANCE = new ByteIntFieldFormat();


    @Override
    public Integer decode(ByteBuffer buf) {
      return buf.get() & 0xff;
    }


    @Override
    public ByteBuffer encode(Integer value) {
      return ByteBuffer.wrap(new byte[] {value.byteValue()});
    }

  }

  private static final class ContainerFieldFormat extends FieldFormat<Container> {

    private static final FieldFormat<Container> INSTANCE = new ContainerFieldFormat();


    @Override
    public Container decode(ByteBuffer buf) throws IllegalArgumentException {
      Container ret = Container.create();
      ret.getElements().decode(buf);
      return ret;
    }


    @Override
    public ByteBuffer encode(Container value) {
      return value.getElements().encode();
    }

  }

  private static final class HiLowIntFieldFormat extends FieldFormat<Integer> {

    private static final FieldFormat<Integer> INSTANCE = new HiLowIntFieldFormat();


    @Override
    public Integer decode(ByteBuffer buf) {
      byte hi = buf.get();
      byte low = buf.get();
      return ((hi & 0xff) << 8) | (low & 0xff);
    }


    @Override
    public ByteBuffer encode(Integer value) {
      byte hi = (byte) (value.intValue() >>> 8 & 0xff);
      byte low = (byte) (value.intValue() & 0xff);
      return ByteBuffer.wrap(new byte[] {hi, low});
    }

  }

  private static final class IntFieldFormat extends FieldFormat<Integer> {

    private static final FieldFormat<Integer> INSTANCE = new IntFieldFormat();


    @Override
    public Integer decode(ByteBuffer buf) {
      return buf.getInt();
    }


    @Override
    public ByteBuffer encode(Integer value) {
      ByteBuffer ret = ByteBuffer.allocate(4).putInt(value.intValue());
      ret.flip();
      return ret;
    }

  }

  private static final class ShortFieldFormat extends FieldFormat<Short> {

    private static final FieldFormat<Short> INSTANCE = new ShortFieldFormat();


    @Override
    public Short decode(ByteBuffer buf) {
      return buf.getShort();
    }


    @Override
    public ByteBuffer encode(Short value) {
      ByteBuffer ret = ByteBuffer.allocate(2).putShort(value.shortValue());
      ret.flip();
      return ret;
    }

  }

  private static final class StringFieldFormat extends FieldFormat<String> {

    private static final FieldFormat<String> ASCII_INSTANCE = new FieldFormat<String>() {

      @Override
      public String decode(ByteBuffer buf) {
        return CharsetProvider.getDefault().decode(buf).toString();
      }


      @Override
      public ByteBuffer encode(String value) {
        return CharsetProvider.getDefault().encode(value);
      }

    };

    private final Charset charset;


    StringFieldFormat(Charset charset) {
      this.charset = Objects.requireNonNull(charset);
    }


    @Override
    public String decode(ByteBuffer buf) {
      return charset.decode(buf).toString();
    }


    @Override
    public ByteBuffer encode(String value) {
      return charset.encode(value);
    }

  }

  private static final class TimeoutFieldFormat extends FieldFormat<Duration> {

    private final FieldFormat<Integer> base;
    private final TimeUnit timeUnit;


    TimeoutFieldFormat(FieldFormat<Integer> base, TimeUnit unit) {
      this.base = Objects.requireNonNull(base);
      this.timeUnit = Objects.requireNonNull(unit);
    }


    @Override
    public Duration decode(ByteBuffer buf) throws IllegalArgumentException {
      Integer value = base.decode(buf);
      return Duration.ofNanos(timeUnit.toNanos(value.intValue()));
    }


    @Override
    public ByteBuffer encode(Duration value) {
      long duration = timeUnit.convert(value.toNanos(), TimeUnit.NANOSECONDS);
      return base.encode((int) duration);
    }

  }

  private static final class ZStringFieldFormat extends FieldFormat<String> {

    private static final FieldFormat<String> ASCII_INSTANCE =
      new ZStringFieldFormat(createString());

    private final FieldFormat<String> base;


    ZStringFieldFormat(FieldFormat<String> base) {
      this.base = base;
    }


    @Override
    public String decode(ByteBuffer buf) throws IllegalArgumentException {
      String ret = base.decode(buf);
      if (ret.length() > 0 && ret.charAt(ret.length() - 1) == '\u0000') {
        return ret.substring(0, ret.length() - 1);
      }
      return ret;
    }


    @Override
    public ByteBuffer encode(String value) {
      return base.encode(value + '\u0000');
    }

  }

}
