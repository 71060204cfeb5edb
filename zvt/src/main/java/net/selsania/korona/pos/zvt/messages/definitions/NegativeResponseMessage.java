/*
 * Base for negative response messages, whose factories use the NEGATIVE command class and an error
 * code's value as the message code; getErrorCode maps the application return code back to an
 * ErrorCode.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

public abstract class NegativeResponseMessage extends KnownMessage {

	protected abstract static class Factory<T extends NegativeResponseMessage> extends KnownMessage.Factory<T> {

		protected Factory(ErrorCode errorCode) {
			super(KnownMessage.CommandClassReturnCode.NEGATIVE, errorCode.getValue());
		}
	}

	private static final class GenericErrorMessage extends NegativeResponseMessage {

		public GenericErrorMessage(Factory<?> factory) {
			super(factory);
		}
	}

	public ErrorCode getErrorCode() {
		return ErrorCode.Default.valueOf(getApplicationReturnCode());
	}

	/**
	 * Gives a factory for error codes without a dedicated subclass; each create returns a new
	 * GenericErrorMessage.
	 */
	public static KnownMessage.Factory<NegativeResponseMessage>
	createGenericFactory(ErrorCode errorCode) {
		return new Factory<NegativeResponseMessage>(errorCode) {
			@Override
			public NegativeResponseMessage create() {
				return new GenericErrorMessage(this);
			}
		};
	}

	protected NegativeResponseMessage(Factory<?> factory) {
		super(factory);
	}
}
