/*
 * Defines card types as an interface keyed by an integer id, so more than one implementation can
 * exist. It shares one FieldFormat that writes getId() and resolves decoded ids through
 * KnownCardtype.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Collection;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

public interface Cardtype extends Serializable
{
	int getId();
	String getDescription();
	Collection<? extends String> aliases();

	FieldFormat<Cardtype> FIELD_FORMAT = new FieldFormat<Cardtype>()
	{
		private final FieldFormat<Integer> wrapped = FieldFormat.createByteInt();

		@Override
		public Cardtype decode(ByteBuffer source)
		{
			// Decoding resolves ids only through KnownCardtype, so an id written from another
			// Cardtype implementation comes back through that lookup, not as the object that was
			// encoded.
			return Static.valueOf(wrapped.decode(source));
		}

		@Override
		public ByteBuffer encode(Cardtype code)
		{
			return wrapped.encode(code.getId());
		}
	};

	static final class Static
	{
	   public static Cardtype valueOf(int id)
		{
			return KnownCardtype.valueOf(id);
		}

		public static FieldFormat<Cardtype> getFieldFormat()
		{
			return Cardtype.FIELD_FORMAT;
		}

		/**
		 * The private constructor keeps Static a holder of static helpers that is never
		 * instantiated.
		 */
		private Static() {}
	}
}
