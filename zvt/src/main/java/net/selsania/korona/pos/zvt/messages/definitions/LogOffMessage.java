/*
 * Defines the log-off command message, identified by instruction class EXEC and code 0x02, with a
 * lazily created factory whose create builds a new message bound to that factory.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

public final class LogOffMessage extends KnownMessage {

	private static final class Lazy {

		public static final KnownMessage.Factory<LogOffMessage> FACTORY = new KnownMessage.Factory<LogOffMessage>(InstructionClass.EXEC, 0x02) {
			@Override 
			public LogOffMessage create() {
				return LogOffMessage.create(this);
			}
		};
	}

	public static KnownMessage.Factory<LogOffMessage> getFactory() {
		return Lazy.FACTORY;
	}

	protected static LogOffMessage create(KnownMessage.Factory<?> factory) {
		return new LogOffMessage(factory);
	}

	private LogOffMessage(KnownMessage.Factory<?> factory) {
		super(factory);
	}
}
