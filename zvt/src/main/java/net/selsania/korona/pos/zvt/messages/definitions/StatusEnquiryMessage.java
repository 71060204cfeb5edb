package net.selsania.korona.pos.zvt.messages.definitions;

import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * Read-class message with instruction 0x01 that carries a password and a service byte.
 */
public final class StatusEnquiryMessage extends KnownMessage {

  /**
   * Fixed three-byte packed BCD field, giving a six-digit password. The workflow may leave it out,
   * so it is decoded only from a message that holds more than the control bytes and a service byte.
   */
  private final AutoField<String> password = field(Field.Factory.fixed(0x03), FieldFormat.createPackedBcdString(3, false), 0, 5);
  /**
   * BMP_03 is re-typed with the StatusEnquiryServicebyte format, so the raw byte is read and
   * written through that type.
   */
  private final AutoField<StatusEnquiryServicebyte> servicebyte = field(KnownBitmap.BMP_03.as(StatusEnquiryServicebyte.getFieldFormat()));

  protected StatusEnquiryMessage(final Factory<?> factory) {
    super(factory);
  }

  public String getPassword() {
    return password.get();
  }

  public StatusEnquiryServicebyte getServicebyte() {
    return servicebyte.get();
  }

  public void setPassword(final String value) {
    password.set(value);
  }

  public void setServicebyte(final StatusEnquiryServicebyte value) {
    servicebyte.set(value);
  }


  /**
   * Holder class, so the factory is created on the first getFactory() call.
   */
  private static final class Lazy {
    public static final Factory<StatusEnquiryMessage> FACTORY = new Factory<StatusEnquiryMessage>(InstructionClass.READ, 0x01) {
      @Override public StatusEnquiryMessage create() {
        return new StatusEnquiryMessage(this);
      }
    };
  }

  public static Factory<StatusEnquiryMessage> getFactory() {
    return Lazy.FACTORY;
  }

}
