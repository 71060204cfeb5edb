/*
 * Models a message that carries a software version string and a terminal status code. Each value
 * sits in one field with its own typed getter and setter. Instances come from a single lazily
 * built factory tied to InstructionClass.EXEC and code 0x0F.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public final class StatusEnquiryCompletionMessage extends KnownMessage {

  /**
   * This string is variable length through the lllvar factory, while the status code below is a
   * fixed single byte decoded by TerminalStatusCode's own field format.
   */
  private final AutoField<String> softwareVersion = field(Field.Factory.lllvar(), FieldFormat.createString(), 0, 0x04);
  private final AutoField<TerminalStatusCode> terminalStatusCode = field(Field.Factory.fixed(0x01), TerminalStatusCode.getFieldFormat(), 0x01);

  protected StatusEnquiryCompletionMessage(final Factory<?> factory) {
    super(factory);
  }

  public String getSoftwareVersion() {
    return softwareVersion.get();
  }

  public TerminalStatusCode getTerminalStatusCode() {
    return terminalStatusCode.get();
  }

  public void setSoftwareVersion(final String value) {
    softwareVersion.set(value);
  }

  public void setTerminalStatusCode(final TerminalStatusCode value) {
    terminalStatusCode.set(value);
  }


  private static final class Lazy {
    public static final Factory<StatusEnquiryCompletionMessage> FACTORY = new Factory<StatusEnquiryCompletionMessage>(InstructionClass.EXEC, 0x0F) {
      @Override public StatusEnquiryCompletionMessage create() {
        return new StatusEnquiryCompletionMessage(this);
      }
    };
  }

  public static Factory<StatusEnquiryCompletionMessage> getFactory() {
    return Lazy.FACTORY;
  }

}
