/*
 * Initialisation request built with instruction class EXEC and code 0x93; its only content is a
 * password held as a fixed field, with no TLV container.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import net.selsania.korona.pos.zvt.messages.Field;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

import org.jspecify.annotations.Nullable;

public final class InitialisationMessage extends KnownMessage {
	private static final class Lazy {
        public static final Factory<InitialisationMessage> FACTORY = new Factory<InitialisationMessage>(InstructionClass.EXEC, 0x93) {
			@Override
			public InitialisationMessage create() {
				return new InitialisationMessage(this);
			}
		};
	}
    /**
     * Three-byte fixed field at index 0, encoded as a packed BCD string; it is declared nullable,
     * so callers of getPassword() must handle null.
     */
    private final AutoField<@Nullable String> password = field(Field.Factory.fixed(3), FieldFormat.createPackedBcdString(3, false), 0);

    protected InitialisationMessage(final Factory<?> factory) {
		super(factory);
	}

	public @Nullable String getPassword() {
		return this.password.get();
	}

	public void setPassword(final String value) {
		this.password.set(value);
	}

	public static Factory<InitialisationMessage> getFactory() {
		return Lazy.FACTORY;
	}
}
