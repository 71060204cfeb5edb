/*
 * Defines a message whose only content is a TLV container, with one string under tag TAG_0F
 * exposed as the assignment number. Instances come from one shared factory tied to
 * InstructionClass.ADMI and code 0x10.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import org.jspecify.annotations.Nullable;

public final class SoftwareUpdateMessage extends KnownMessage implements TlvMessage {

  private final ContainerAutoField tlv = tlvField();

  protected SoftwareUpdateMessage(final Factory<?> factory) {
    super(factory);
  }

  public @Nullable String getAssignmentNumber() {
    return tlv.get(KnownTag.TAG_0F);
  }

  @Override
  public AutoContainer getTlv() {
    return tlv;
  }


  public void setAssignmentNumber(@Nullable final String value) {
    tlv.set(KnownTag.TAG_0F, value);
  }


  /**
   * Holder class: Java initializes FACTORY only when getFactory first touches Lazy, and only once.
   */
  private static final class Lazy {
    public static final Factory<SoftwareUpdateMessage> FACTORY = new Factory<SoftwareUpdateMessage>(InstructionClass.ADMI, 0x10) {
      @Override public SoftwareUpdateMessage create() {
        return new SoftwareUpdateMessage(this);
      }
    };
  }

  public static Factory<SoftwareUpdateMessage> getFactory() {
    return Lazy.FACTORY;
  }

}
