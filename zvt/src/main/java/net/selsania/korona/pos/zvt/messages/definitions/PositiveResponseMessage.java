/*
 * Defines the positive response message, built through a lazily created factory with the POSITIVE
 * command class and code 0x00, and exposes a TLV container through getTlv.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

public final class PositiveResponseMessage extends KnownMessage implements TlvMessage {

	private static final class Lazy {

		public static final KnownMessage.Factory<PositiveResponseMessage> FACTORY =
			new KnownMessage.Factory<PositiveResponseMessage>(KnownMessage.CommandClassReturnCode.POSITIVE, 0x00) {

				// Each create() returns a new object, so no TLV container is shared between users
				// of the factory.
				@Override
				public PositiveResponseMessage create() {
					return PositiveResponseMessage.create(this);
				}
			};
	}

	/**
	 * Initialized per instance after the KnownMessage constructor returns, so each message owns
	 * its own container.
	 */
	private final ContainerAutoField tlv = tlvField();

	@Override
	public AutoContainer getTlv() {
		return tlv;
	}

	public static KnownMessage.Factory<PositiveResponseMessage> getFactory() {
		return Lazy.FACTORY;
	}

	protected static PositiveResponseMessage create(KnownMessage.Factory<?> factory) {
		return new PositiveResponseMessage(factory);
	}

	private PositiveResponseMessage(KnownMessage.Factory<?> factory) {
		super(factory);
	}
}
