/*
 * Models a message as a two-byte indicator followed by a list of fields, assembled through Builder
 * and read back through Factory. Encoding writes the indicator's two bytes, then each field's
 * encoded bytes in list order: fixed fields first, then bitmapped fields, each group in the order
 * it was added. Decoding reads the indicator, then the fixed fields in the factory's order while
 * bytes remain, then reads bitmap and field pairs until the buffer is empty. Once created, a
 * Message holds its own unmodifiable list, so later Builder calls do not change it.
 */
package net.selsania.korona.pos.zvt.messages;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import net.selsania.korona.pos.zvt.HexUtil;
import net.selsania.korona.pos.zvt.io.DataUnit;

public final class Message implements Codeable, Serializable {

  private static final long serialVersionUID = 5862848182830680082L;

  public static final class Builder {

    private final List<Field.BitmapedField> bitmapedFields = new ArrayList<>();
    private final List<Field> fixedFields = new ArrayList<>();
    private final Indicator indicator;


    private Builder(Indicator indicator) {
      this.indicator = Objects.requireNonNull(indicator);
    }


    /**
     * Appends even when a field for the same bitmap is already present, so duplicates are kept and
     * all of them are encoded; use set to replace instead.
     */
    public Builder add(Bitmap bitmap, Field field) {
      this.bitmapedFields.add(Field.create(bitmap, field));
      return this;
    }


    public Builder add(Field field) {
      this.fixedFields.add(Objects.requireNonNull(field));
      return this;
    }


    public Message create() {
      return Message.create(this);
    }


    /**
     * Replaces the first field matching the bitmap in place, so its position is kept, and removes
     * any later matches; if none match, the field is appended at the end. Example: [A(b1), B(b2),
     * C(b1)] with set(b1, X) becomes [X(b1), B(b2)].
     */
    public Builder set(Bitmap bitmap, Field field) {
      Objects.requireNonNull(bitmap);
      Objects.requireNonNull(field);
      ListIterator<Field.BitmapedField> it = bitmapedFields.listIterator();
      boolean found = false;
      while (it.hasNext()) {
        Field.BitmapedField bitmapedField = it.next();
        if (bitmapedField.is(bitmap)) {
          if (found) {
            it.remove();
            continue;
          }

          it.set(Field.create(bitmap, field));
          found = true;
        }
      }
      if (!found) {
        this.bitmapedFields.add(Field.create(bitmap, field));
      }
      return this;
    }


    private static Builder create(Indicator indicator) {
      return new Builder(indicator);
    }

  }

  public static final class Factory implements Codeable.Factory<Message> {

    private final Bitmap.Factory bitmapFactory;
    private final List<Field.Factory> fixedFieldsFactory;


    private Factory(Bitmap.Factory bitmapFactory, List<Field.Factory> fixedFieldsFactory) {
      this.bitmapFactory = Objects.requireNonNull(bitmapFactory);
      // Copying the list means later changes to the caller's list do not affect decoding.
      this.fixedFieldsFactory = new ArrayList<>(fixedFieldsFactory);
    }


    @Override
    public Message decode(ByteBuffer buf) {
      byte control1 = buf.get();
      byte control2 = buf.get();
      Builder builder = Builder.create(Indicator.create(control1, control2));
      Iterator<Field.Factory> it = this.fixedFieldsFactory.iterator();
      // Fixed-field decoding stops as soon as the buffer is exhausted, so a short message yields
      // fewer fixed fields without an error and the remaining factories are skipped.
      while (it.hasNext() && buf.hasRemaining()) {
        Field.Factory factory = it.next();
        builder.add(factory.decode(buf));
      }

      // Every byte left after the fixed fields must begin a bitmap whose field factory is known;
      // an unknown bitmap aborts the whole decode with IllegalArgumentException.
      while (buf.hasRemaining()) {
        Bitmap bitmap = this.bitmapFactory.decode(buf);
        Field.Factory fieldFactory = bitmap.getFieldFactory();
        if (fieldFactory == null) {
          throw new IllegalArgumentException("unknown bitmap " + bitmap);
        }
        final Field field = fieldFactory.decode(buf);
        builder.add(bitmap, field);
      }

      return Message.create(builder);
    }


    public Message decode(DataUnit dataUnit) {
      return decode(dataUnit.toByteBuffer());
    }


    private static Factory create(Bitmap.Factory bitmapFactory,
                                  List<Field.Factory> fixedFieldsFactory) {
      return new Factory(bitmapFactory, fixedFieldsFactory);
    }

  }

  public static final class Indicator implements Serializable {

    private static final FieldFormat<Indicator> FIELD_FORMAT = new FieldFormat<Indicator>() {

      @Override
      public Indicator decode(ByteBuffer buf) {
        byte control1 = buf.get();
        byte control2 = buf.get();
        return Indicator.create(control1, control2);
      }


      @Override
      public ByteBuffer encode(Indicator value) {
        return ByteBuffer.wrap(new byte[] {value.getControl1(), value.getControl2()});
      }

    };

    private static final long serialVersionUID = -5905124319880520012L;

    /**
     * Holds both control bytes in one int with control1 in the high byte, e.g. 0x06 and 0xD1 give
     * 0x06D1; equals and hashCode compare this single value.
     */
    private final int value;


    private Indicator(byte control1, byte control2) {
      // Masking with 0xff stops sign extension: without it, 0xD1 (the byte -47) would set every
      // upper bit and overwrite control1.
      this.value = ((control1 & 0xff) << 8) | (control2 & 0xff);
    }


    private Indicator(int control1, int control2) {
      // Both ints are checked to lie in 0..255 before the byte constructor runs, so 256 or -1
      // throws IllegalArgumentException.
      this(Indicator.check(control1), Indicator.check(control2));
      if (control1 < 0 || control1 > 0xFF) {
        throw new IllegalArgumentException("control1 out of range");
      }
    }


    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      } else if (!(obj instanceof Indicator)) {
        return false;
      } else {
        return this.value == ((Indicator) obj).value;
      }
    }


    public byte getControl1() {
      // Masks to the high byte and then shifts it down; 0x06D1 gives 0x06.
      return (byte) ((this.value & 0xff00) >> 8);
    }


    public byte getControl2() {
      return (byte) (this.value & 0xff);
    }


    @Override
    public int hashCode() {
      return this.value;
    }


    @Override
    public String toString() {
      return HexUtil.FORMAT.toHexDigits(getControl1()) + "-"
          + HexUtil.FORMAT.toHexDigits(getControl2());
    }


    public static Indicator create(byte control1, byte control2) {
      return new Indicator(control1, control2);
    }


    public static Indicator create(int control1, int control2) {
      return new Indicator(control1, control2);
    }


    public static FieldFormat<Indicator> getFieldFormat() {
      return FIELD_FORMAT;
    }


    private static byte check(int control) {
      if (control < 0 || control > 0xFF) {
        throw new IllegalArgumentException("control field out of range");
      } else {
        return (byte) control;
      }
    }

  }

  private final List<Field> fields;
  private final Indicator indicator;


  private Message(Builder builder) {
    this.indicator = builder.indicator;
    // Fixed fields always come before bitmapped fields, whatever order the Builder calls were made
    // in.
    List<Field> fields = new ArrayList<>(builder.fixedFields.size() + builder.bitmapedFields.size());
    fields.addAll(builder.fixedFields);
    fields.addAll(builder.bitmapedFields);
    this.fields = Collections.unmodifiableList(fields);
  }


  @Override
  public ByteBuffer encode() {
    // This is only the starting capacity; the stream grows for larger messages.
    ByteArrayOutputStream out = new ByteArrayOutputStream(8 * 1024);
    out.write(this.indicator.getControl1());
    out.write(this.indicator.getControl2());
    for (Field field : this.fields) {
      // Field bytes are appended back to back, and no separator or length is added here.
      byte[] buf = ByteBufferUtils.get(field.encode());
      out.write(buf, 0, buf.length);
    }
    return ByteBuffer.wrap(out.toByteArray());
  }


  public List<? extends Field> fields() {
    return this.fields;
  }


  public Indicator getIndicator() {
    return this.indicator;
  }


  public DataUnit toDataUnit() {
    return DataUnit.create(encode());
  }


  /**
   * Visits fields in the same order that encode writes them.
   */
  public void visitFields(Field.Visitor visitor) {
    for (Field field : this.fields) {
      field.visit(visitor);
    }
  }


  public static Builder createBuilder(Indicator indicator) {
    return Builder.create(indicator);
  }


  public static Factory createFactory(Bitmap.Factory bitmapFactory,
                                      List<Field.Factory> fixedFieldsFactory) {
    return Factory.create(bitmapFactory, fixedFieldsFactory);
  }


  private static Message create(Builder builder) {
    return new Message(builder);
  }

}
