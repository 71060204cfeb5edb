/*
 * Models a negative response with two fixed fields: a one-byte result code in slot 0 and a
 * two-byte packed BCD currency number in slot 1. Its factory is keyed by an error code, built from
 * ErrorCode.Default.valueOf(30), rather than by instruction class and number.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public final class RegistrationErrorMessage extends NegativeResponseMessage {

    public Integer getCurrencyNumCode() {
        return currencyNumCode.get();
    }

    public ErrorCode getResultCode() {
        return resultCode.get();
    }

    public void setCurrencyNumCode(Integer value) {
        currencyNumCode.set(value);
    }

    public void setResultCode(ErrorCode value) {
        resultCode.set(value);
    }

    
    private static final class Lazy {
        public static final NegativeResponseMessage.Factory<RegistrationErrorMessage> FACTORY = new NegativeResponseMessage.Factory<RegistrationErrorMessage>(ErrorCode.Default.valueOf(30)) {
                @Override
                public RegistrationErrorMessage create() {
                    return new RegistrationErrorMessage(this);
                }
            };
    }

    /**
     * The return type is widened to KnownMessage.Factory, so callers see only that supertype of
     * the NegativeResponseMessage factory.
     */
    public static KnownMessage.Factory<RegistrationErrorMessage> getFactory() {
        return Lazy.FACTORY;
    }

    protected RegistrationErrorMessage(NegativeResponseMessage.Factory<?> factory) {
        super(factory);
    }

    /**
     * Two fixed bytes of packed BCD hold four decimal digits, so values from 0 to 9999 fit; slot 1
     * follows the result code in slot 0.
     */
    private final AutoField<Integer> currencyNumCode = field(
        Field.Factory.fixed(2),
        FieldFormat.createPackedBcdInteger(2),
        1
    );

    private final AutoField<ErrorCode> resultCode = field(
        Field.Factory.fixed(1),
        ErrorCode.Default.getFieldFormat(),
        0
    );

}
