/*
 * End of day request built with instruction class EXEC and code 0x50, carrying a password as a
 * fixed field plus a TLV container for further data.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * An end of day message.
 */
public final class EndOfDayMessage extends KnownMessage implements TlvMessage {
	/**
	 * Holder class, so FACTORY is built only on the first getFactory() call.
	 */
	private static final class Lazy {
        public static final Factory<EndOfDayMessage> FACTORY = new Factory<EndOfDayMessage>(InstructionClass.EXEC, 0x50) {
			@Override
			public EndOfDayMessage create() {
				return new EndOfDayMessage(this);
			}
		};
	}
    /**
     * Password is a fixed three-byte field at fixed-field index 0, encoded as a packed BCD string.
     */
    private final AutoField<String> password = field(Field.Factory.fixed(3), FieldFormat.createPackedBcdString(3, false), 0);
    private final ContainerAutoField tlv = tlvField();

    protected EndOfDayMessage(final Factory<?> factory) {
		super(factory);
	}

	public String getPassword() {
		return this.password.get();
	}

	@Override
	public AutoContainer getTlv() {
		return this.tlv;
	}

	public void setPassword(final String value) {
		this.password.set(value);
	}

	public static Factory<EndOfDayMessage> getFactory() {
		return Lazy.FACTORY;
	}
}
