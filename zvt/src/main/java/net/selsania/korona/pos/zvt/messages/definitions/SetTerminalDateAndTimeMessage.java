/*
 * Carries the same date and time pair as SetEcrDateAndTimeMessage, plus a fixed three-byte packed
 * BCD password in slot 0. It is keyed by EXEC and 0x91 instead of WRITE and 0x01, so the two
 * classes differ in factory key and in the password field.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.GregorianCalendar;

import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public final class SetTerminalDateAndTimeMessage extends KnownMessage {

    public GregorianCalendar getDateTime() {
        return getDateTime(date, time);
    }

    public String getPassword() {
        return password.get();
    }

    /**
     * Writes one calendar into both the date field (bitmap AA) and the time field (bitmap 0C)
     * through the inherited helper; getDateTime reads the pair back as one calendar.
     */
    public void setDateTime(GregorianCalendar value) {
        setDateTime(date, time, value);
    }

    public void setPassword(String value) {
        password.set(value);
    }

    
    private static final class Lazy {
        public static final Factory<SetTerminalDateAndTimeMessage> FACTORY = new Factory<SetTerminalDateAndTimeMessage>(InstructionClass.EXEC, 0x91) {
                @Override
                public SetTerminalDateAndTimeMessage create() {
                    return new SetTerminalDateAndTimeMessage(this);
                }
            };
    }

    public static Factory<SetTerminalDateAndTimeMessage> getFactory() {
        return Lazy.FACTORY;
    }

    protected SetTerminalDateAndTimeMessage(Factory<?> factory) {
        super(factory);
    }

    private final AutoField<GregorianCalendar> date = field(KnownBitmap.BMP_AA);

    private final AutoField<String> password = field(
        Field.Factory.fixed(3),
        FieldFormat.createPackedBcdString(3, false),
        0
    );

    private final AutoField<GregorianCalendar> time = field(KnownBitmap.BMP_0C);

}
