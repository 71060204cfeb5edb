package net.selsania.korona.pos.zvt.messages.definitions;

public final class PositiveResponseMessage extends KnownMessage implements TlvMessage {

	private static final class Lazy {

		/**
		 * Command class POSITIVE with code 0x00.
		 */
		public static final KnownMessage.Factory<PositiveResponseMessage> FACTORY =
			new KnownMessage.Factory<PositiveResponseMessage>(KnownMessage.CommandClassReturnCode.POSITIVE, 0x00) {

				// Built once along with the factory. Every create() returns this same object, so
				// its TLV container is shared by all users of the factory.
				private final PositiveResponseMessage instance = PositiveResponseMessage.create(this);

				@Override
				public PositiveResponseMessage create() {
					return instance;
				}
			};
	}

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
