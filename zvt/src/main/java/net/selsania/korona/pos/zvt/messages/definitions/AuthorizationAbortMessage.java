/*
 * Models a second EXEC message with code 0x1e that carries only a currency code and a result code,
 * both built from Field.Factory.fixed with explicit formats; it has no TLV part. Its factory is
 * built on the first getFactory call through the Lazy holder.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import net.selsania.korona.pos.zvt.messages.Field;

public final class AuthorizationAbortMessage extends KnownMessage {
  private static final class Lazy {
    public static final Factory<AuthorizationAbortMessage> FACTORY = new Factory<>(InstructionClass.EXEC, 0x1e) {
      @Override
      public AuthorizationAbortMessage create() {
        return new AuthorizationAbortMessage(this);
      }
    };
  }

  /**
   * Two bytes with CurrencyCode's own format. Its trailing argument is 1, where the result code's
   * is 0.
   */
  private final AutoField<CurrencyCode> currencyCode = field(Field.Factory.fixed(2), CurrencyCode.getFieldFormat(), 1);
  private final AutoField<ErrorCode> resultCode = field(Field.Factory.fixed(1), ErrorCode.Default.getFieldFormat(), 0);

  protected AuthorizationAbortMessage(Factory<?> factory) {
    super(factory);
  }

  public CurrencyCode getCurrencyCode() {
    return currencyCode.get();
  }

  public ErrorCode getResultCode() {
    return resultCode.get();
  }

  public void setCurrencyCode(CurrencyCode value) {
    currencyCode.set(value);
  }

  public void setResultCode(ErrorCode value) {
    resultCode.set(value);
  }

  public static Factory<AuthorizationAbortMessage> getFactory() {
    return Lazy.FACTORY;
  }
}
