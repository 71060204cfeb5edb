/*
 * Input request built with instruction class WRITE and code 0x0D, whose whole content lives in one
 * TLV container. Each accessor reads or writes a single tag of that container, typed by the tag's
 * own field format. Prompt texts are the exception: they are stored as a list of string entries
 * inside the constructed tag TAG_24.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * Requests an input at the POS.
 */
public final class InputRequestMessage extends KnownMessage implements TlvMessage {
	private static final class Lazy {
        public static final Factory<InputRequestMessage> FACTORY = new Factory<InputRequestMessage>(InstructionClass.WRITE, 0x0D) {
			@Override
			public InputRequestMessage create() {
				return new InputRequestMessage(this);
			}
		};
	}
    private final ContainerAutoField tlv = tlvField();

    protected InputRequestMessage(final Factory<?> factory) {
		super(factory);
	}

	public @Nullable CharacterSet getCharacterSet() {
		return this.tlv.get(KnownTag.TAG_14);
	}

	public @Nullable CurrencyCode getCurrencyCode() {
		return this.tlv.get(KnownTag.TAG_1F21);
	}

	public @Nullable String getInitalValue() {
		return this.tlv.get(KnownTag.TAG_1F3A);
	}

	/**
	 * Defaults to {@link InputMode#STRING} when no input mode is set.
	 */
	public InputMode getInputMode() {
		// Optional.ofNullable turns an absent tag into the default, so this getter never returns
		// null.
		return Optional.ofNullable(this.tlv.get(KnownTag.TAG_1F38)).orElse(InputMode.STRING);
	}

	public @Nullable Byte getNumberOfDecimals() {
		return this.tlv.get(KnownTag.TAG_1F1E);
	}

	/**
	 * Each line is a text prompt
	 */
    public List<? extends String> getPromptTexts() {
        // Reads the constructed TAG_24 and returns its TAG_07_STRING entries, one prompt line
        // each; setPromptTexts writes through the same container.
        return this.tlv.get(KnownTag.TAG_24).getList(KnownTag.TAG_07_STRING);
    }

	public @Nullable Short getTimeout() {
		return this.tlv.get(KnownTag.TAG_1F39);
	}

	/**
	 * Sets the timeout.
	 */
	public void getTimeout(final @Nullable Short value) {
		// Writes TAG_1F39, the same tag that the no-argument getTimeout() reads.
		this.tlv.set(KnownTag.TAG_1F39, value);
	}

	@Override
	public AutoContainer getTlv() {
		return this.tlv;
	}

	public void setCharacterSet(final @Nullable CharacterSet value) {
		this.tlv.set(KnownTag.TAG_14, value);
	}

	public void setCurrencyCode(final @Nullable CurrencyCode value) {
		this.tlv.set(KnownTag.TAG_1F21, value);
	}

	public void setInitalValue(final @Nullable String value) {
		this.tlv.set(KnownTag.TAG_1F3A, value);
	}

	public void setInputMode(final @Nullable InputMode value) {
		this.tlv.set(KnownTag.TAG_1F38, value);
	}

	public void setNumberOfDecimals(final @Nullable Byte value) {
		this.tlv.set(KnownTag.TAG_1F1E, value);
	}

	public void setPromptTexts(final List<? extends String> value) {
        // Writes the list as TAG_07_STRING entries inside TAG_24, where getPromptTexts reads it
        // back.
        this.tlv.get(KnownTag.TAG_24).setList(KnownTag.TAG_07_STRING, value);
	}

	public static Factory<InputRequestMessage> getFactory() {
		return Lazy.FACTORY;
	}
}
