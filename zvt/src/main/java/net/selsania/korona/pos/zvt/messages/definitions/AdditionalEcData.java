/*
 * Holds an opaque byte array and supplies the field format that decodes it from a ByteBuffer and
 * encodes it back. Instances are made by create or by that format's decode.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.ByteBufferUtils;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public final class AdditionalEcData {
  private static final class Lazy {
    public static final FieldFormat<AdditionalEcData> FIELD_FORMAT = new FieldFormat<>() {
      @Override
      public AdditionalEcData decode(ByteBuffer buf) {
        AdditionalEcData ret = AdditionalEcData.create();
        ret.data = ByteBufferUtils.get(buf);
        return ret;
      }

      @Override
      public ByteBuffer encode(AdditionalEcData value) {
        // wrap shares the stored array instead of copying it, unlike the cloning getter and
        // setter.
        return ByteBuffer.wrap(value.data);
      }
    };
  }

  /**
   * Starts empty, so encode works on a fresh instance. setRawData(null) throws
   * NullPointerException at clone.
   */
  private byte[] data = new byte[0];

  private AdditionalEcData() {
  }

  public byte[] getRawData() {
    return data.clone();
  }

  public void setRawData(byte[] value) {
    data = value.clone();
  }

  public static AdditionalEcData create() {
    return new AdditionalEcData();
  }

  public static FieldFormat<AdditionalEcData> getFieldFormat() {
    return Lazy.FIELD_FORMAT;
  }
}
