/*
 * Models a message under instruction class WRITE, number 0x01, that carries date and time as two
 * bitmap fields but exposes them as one GregorianCalendar. The getter and setter hand both fields
 * to inherited helpers, which read one calendar from the pair or write one calendar into it.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.GregorianCalendar;

public final class SetEcrDateAndTimeMessage extends KnownMessage {

    public GregorianCalendar getDateTime() {
        return getDateTime(date, time);
    }

    public void setDateTime(GregorianCalendar value) {
        setDateTime(date, time, value);
    }

    
    private static final class Lazy {
        public static final Factory<SetEcrDateAndTimeMessage> FACTORY = new Factory<SetEcrDateAndTimeMessage>(InstructionClass.WRITE, 0x01) {
                @Override
                public SetEcrDateAndTimeMessage create() {
                    return new SetEcrDateAndTimeMessage(this);
                }
            };
    }

    public static Factory<SetEcrDateAndTimeMessage> getFactory() {
        return Lazy.FACTORY;
    }

    protected SetEcrDateAndTimeMessage(Factory<?> factory) {
        super(factory);
    }

    /**
     * Both fields are typed GregorianCalendar; the inherited helpers join them into a single
     * value.
     */
    private final AutoField<GregorianCalendar> date = field(KnownBitmap.BMP_AA);

    private final AutoField<GregorianCalendar> time = field(KnownBitmap.BMP_0C);

}
