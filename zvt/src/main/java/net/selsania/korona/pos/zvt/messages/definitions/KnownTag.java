/*
 * Registers a fixed set of TLV tags. Each tag is either a constructed tag or a primitive tag
 * paired with the FieldFormat that encodes and decodes its value, and any Tag can be looked up to
 * find its registered object. Each public constant is built during class initialization through
 * the private Factory singleton. The Factory turns an int id into a four-byte Tag, checks the
 * tag's constructed flag against the chosen subclass, and records the first object made for each
 * tag in a concurrent map. The static get, isKnown and forElement methods only read that map,
 * while description and toString add a localized text looked up by the tag's string form.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.math.BigInteger;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.selsania.korona.pos.zvt.I18N;
import net.selsania.korona.pos.zvt.messages.Container.ConstructedElement;
import net.selsania.korona.pos.zvt.messages.Container.PrimitiveElement;
import net.selsania.korona.pos.zvt.messages.Container.Tag;
import net.selsania.korona.pos.zvt.messages.FieldFormat;
import net.selsania.korona.pos.zvt.messages.Message.Indicator;

public abstract class KnownTag {

	/**
	 * Tag that holds nested elements rather than a value; it needs no FieldFormat because its
	 * content is further elements.
	 */
	public static final class Constructed extends KnownTag {

		private Constructed(Tag tag) {
			super(tag);
			// The constants are built in static initialization, so an id whose constructed flag
			// disagrees with the chosen subclass makes loading KnownTag fail with
			// ExceptionInInitializerError instead of failing later at lookup.
			if (!tag.isConstructed()) {
				throw new IllegalArgumentException("invalid primitive tag " + tag);
			}
		}

		private static KnownTag.Constructed create(Tag tag) {
			return new KnownTag.Constructed(tag);
		}
	}

	/**
	 * Tag that carries a single value; fieldFormat converts between that value of type T and its
	 * bytes.
	 */
	public static final class Primitive<T> extends KnownTag {

		private final FieldFormat<T> fieldFormat;

		private Primitive(Tag tag, FieldFormat<T> fieldFormat) {
			super(tag);
			if (tag.isConstructed()) {
				throw new IllegalArgumentException("invalid constructed tag " + tag);
			}
			this.fieldFormat = fieldFormat;
		}

		/**
		 * Builds a second Primitive for the same tag with a different format, without registering
		 * it. get(tag()) still returns whichever object the Factory recorded first, and equals
		 * treats both as equal because only the tag is compared.
		 */
		public <TT> KnownTag.Primitive<TT> as(FieldFormat<TT> fieldFormat) {
			return new KnownTag.Primitive<>(tag(), fieldFormat);
		}

		public FieldFormat<T> fieldFormat() {
			return fieldFormat;
		}

		private static <T> KnownTag.Primitive<T> create(Tag tag, FieldFormat<T> fieldFormat) {
			return new KnownTag.Primitive<>(tag, fieldFormat);
		}
	}

	/**
	 * Single registry behind all constants; Java initializes it on first access to INSTANCE, so it
	 * exists before the first constant below calls create.
	 */
	private static final class Factory {

		public static final Factory INSTANCE = new Factory();

		/**
		 * Filled only by the create methods, which only KnownTag's static field initializers call,
		 * so after class initialization lookups only read it.
		 */
		private final ConcurrentMap<Tag, KnownTag> tags = new ConcurrentHashMap<>();

		public Constructed create(int tagId) {
			final Tag tag = intToTag(tagId);
			// The object is built and validated before the map is touched, so a tag whose
			// constructed flag disagrees throws and is never registered.
			final Constructed ret = Constructed.create(tag);
			// A later create for an already registered tag still returns its fresh object but
			// leaves the earlier entry in place, so the first definition of a tag is the one get
			// returns.
			if (!tags.containsKey(tag)) {
				tags.put(tag, ret);
			}
			return ret;
		}

		/**
		 * Same as create(int) but for value-carrying tags; the format lives in the Primitive, not
		 * in the map key, so only the first format given for an id is registered.
		 */
		public <T> Primitive<T> create(int tagId, FieldFormat<T> fieldFormat) {
			final Tag tag = intToTag(tagId);
			final Primitive<T> ret = Primitive.create(tag, fieldFormat);
			if (!tags.containsKey(tag)) {
				tags.put(tag, ret);
			}
			return ret;
		}

		public KnownTag get(Tag tag) {
			return tags.get(tag);
		}

		public boolean isKnown(Tag tag) {
			return tags.containsKey(tag);
		}

		/**
		 * Writes the int as four big-endian bytes, filling from the last index and shifting right
		 * one byte per step; for example 0x1f01 gives {0x00, 0x00, 0x1f, 0x01} and 0xe1 gives
		 * {0x00, 0x00, 0x00, 0xe1}. How leading zero bytes are treated is left to Tag.create.
		 */
		private static Tag intToTag(int tagId) {
			int tmp = tagId;
			byte[] bytes = new byte[Integer.BYTES];
			for (int i = bytes.length - 1; i >= 0; i--) {
				bytes[i] = (byte) (tmp & 0xff);
				tmp >>= Byte.SIZE;
			}
			return Tag.create(bytes);
		}
	}

	/**
	 * Each constant registers its tag when KnownTag is initialized, in the order written; the
	 * value type chosen here is what the registered Primitive's fieldFormat decodes to.
	 */
	public static final Primitive<byte[]> TAG_01 = Factory.INSTANCE.create(0x01, FieldFormat.createByteArray());
	public static final Primitive<String> TAG_02 = Factory.INSTANCE.create(0x02, FieldFormat.createPackedBcdString(2, false));
	public static final Primitive<byte[]> TAG_03 = Factory.INSTANCE.create(0x03, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_04 = Factory.INSTANCE.create(0x04, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_05 = Factory.INSTANCE.create(0x05, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_06 = Factory.INSTANCE.create(0x06, FieldFormat.createByteArray());
	public static final Primitive<PrintLineText> TAG_07 = Factory.INSTANCE.create(0x07, PrintLineText.getFieldFormat());
	/**
	 * Must stay below TAG_07: static fields initialize in textual order, so moving it above would
	 * call as() on a null TAG_07 and fail class loading. It is not registered, so lookups by tag
	 * 07 return TAG_07 with its PrintLineText format.
	 */
	public static final Primitive<String> TAG_07_STRING = TAG_07.as(FieldFormat.createString());
	public static final Primitive<byte[]> TAG_08 = Factory.INSTANCE.create(0x08, FieldFormat.createByteArray());
	public static final Primitive<PrintLineAttribute> TAG_09 = Factory.INSTANCE.create(0x09, PrintLineAttribute.getFieldFormat());
	public static final Primitive<Indicator> TAG_0A = Factory.INSTANCE.create(0x0a, Indicator.getFieldFormat());
	public static final Primitive<byte[]> TAG_0B = Factory.INSTANCE.create(0x0b, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_0C = Factory.INSTANCE.create(0x0c, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_0D = Factory.INSTANCE.create(0x0d, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_0E = Factory.INSTANCE.create(0x0e, FieldFormat.createByteArray());
	public static final Primitive<String> TAG_0F = Factory.INSTANCE.create(0x0f, FieldFormat.createString());
	public static final Primitive<DisplaySize> TAG_10 = Factory.INSTANCE.create(0x10, DisplaySize.getFieldFormat());
	public static final Primitive<DisplaySize> TAG_11 = Factory.INSTANCE.create(0x11, DisplaySize.getFieldFormat());
	public static final Primitive<Integer> TAG_12 = Factory.INSTANCE.create(0x12, FieldFormat.createPackedBcdInteger(1));
	public static final Primitive<byte[]> TAG_13 = Factory.INSTANCE.create(0x13, FieldFormat.createByteArray());
	public static final Primitive<CharacterSet> TAG_14 = Factory.INSTANCE.create(0x14, CharacterSet.getFieldFormat());
	public static final Primitive<LanguageCode> TAG_15 = Factory.INSTANCE.create(0x15, LanguageCode.getFieldFormat());
	public static final Primitive<byte[]> TAG_16 = Factory.INSTANCE.create(0x16, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_17 = Factory.INSTANCE.create(0x17, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_18 = Factory.INSTANCE.create(0x18, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_19 = Factory.INSTANCE.create(0x19, FieldFormat.createByteArray());
	public static final Primitive<Integer> TAG_1A = Factory.INSTANCE.create(0x1a, FieldFormat.createHiLowInt());
	public static final Primitive<DiagnosisType> TAG_1B = Factory.INSTANCE.create(0x1b, DiagnosisType.getFieldFormat());
	public static final Primitive<byte[]> TAG_1C = Factory.INSTANCE.create(0x1c, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1D = Factory.INSTANCE.create(0x1d, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1E = Factory.INSTANCE.create(0x1e, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1F00 = Factory.INSTANCE.create(0x1f00, FieldFormat.createByteArray());
	public static final Primitive<ReceiptId> TAG_1F01 = Factory.INSTANCE.create(0x1f01, ReceiptId.getFieldFormat());
	public static final Primitive<String> TAG_1F02 = Factory.INSTANCE.create(0x1f02, FieldFormat.createString());
	public static final Primitive<String> TAG_1F03 = Factory.INSTANCE.create(0x1f03, FieldFormat.createString());
	public static final Primitive<ReceiptParameter> TAG_1F04 = Factory.INSTANCE.create(0x1f04, ReceiptParameter.getFieldFormat());
	public static final Primitive<byte[]> TAG_1F05 = Factory.INSTANCE.create(0x1f05, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1F06 = Factory.INSTANCE.create(0x1f06, FieldFormat.createByteArray());
	public static final Primitive<ReceiptType> TAG_1F07 = Factory.INSTANCE.create(0x1f07, ReceiptType.getFieldFormat());
	public static final Primitive<byte[]> TAG_1F08 = Factory.INSTANCE.create(0x1f08, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1F09 = Factory.INSTANCE.create(0x1f09, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1F0A = Factory.INSTANCE.create(0x1f0a, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1F0B = Factory.INSTANCE.create(0x1f0b, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1F0C = Factory.INSTANCE.create(0x1f0c, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1F0D = Factory.INSTANCE.create(0x1f0d, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1F0E = Factory.INSTANCE.create(0x1f0e, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1F0F = Factory.INSTANCE.create(0x1f0f, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1F10 = Factory.INSTANCE.create(0x1f10, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1F11 = Factory.INSTANCE.create(0x1f11, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_1F12 = Factory.INSTANCE.create(0x1f12, FieldFormat.createByteArray());
	public static final Primitive<Byte> TAG_1F1E = Factory.INSTANCE.create(0x1f1e, FieldFormat.createByte());
	public static final Primitive<CurrencyCode> TAG_1F21 = Factory.INSTANCE.create(0x1f21, CurrencyCode.getFieldFormat());
	public static final Primitive<BigInteger> TAG_1F25 = Factory.INSTANCE.create(0x1f25, FieldFormat.createPackedBcdBigInteger(6));
	public static final Primitive<String> TAG_1F2B = Factory.INSTANCE.create(0x1f2b, FieldFormat.createPackedBcdString());
	public static final Primitive<ReceiptInformation> TAG_1F37 = Factory.INSTANCE.create(0x1f37, ReceiptInformation.getFieldFormat());
	public static final Primitive<InputMode> TAG_1F38 = Factory.INSTANCE.create(0x1f38, InputMode.getFieldFormat());
	public static final Primitive<Short> TAG_1F39 = Factory.INSTANCE.create(0x1f39, FieldFormat.createShort());
	public static final Primitive<String> TAG_1F3A = Factory.INSTANCE.create(0x1f3a, FieldFormat.createString());
	public static final Constructed TAG_20 = Factory.INSTANCE.create(0x20);
	public static final Constructed TAG_21 = Factory.INSTANCE.create(0x21);
	public static final Constructed TAG_22 = Factory.INSTANCE.create(0x22);
	public static final Constructed TAG_23 = Factory.INSTANCE.create(0x23);
	public static final Constructed TAG_24 = Factory.INSTANCE.create(0x24);
	public static final Constructed TAG_25 = Factory.INSTANCE.create(0x25);
	public static final Constructed TAG_26 = Factory.INSTANCE.create(0x26);
	public static final Constructed TAG_27 = Factory.INSTANCE.create(0x27);
	public static final Constructed TAG_28 = Factory.INSTANCE.create(0x28);
	public static final Constructed TAG_29 = Factory.INSTANCE.create(0x29);
	public static final Constructed TAG_2A = Factory.INSTANCE.create(0x2a);
	public static final Constructed TAG_2B = Factory.INSTANCE.create(0x2b);
	public static final Constructed TAG_2C = Factory.INSTANCE.create(0x2c);
	public static final Constructed TAG_2D = Factory.INSTANCE.create(0x2d);
	public static final Constructed TAG_2E = Factory.INSTANCE.create(0x2e);
	public static final Constructed TAG_2F = Factory.INSTANCE.create(0x2f);
	public static final Primitive<byte[]> TAG_40 = Factory.INSTANCE.create(0x40, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_41 = Factory.INSTANCE.create(0x41, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_42 = Factory.INSTANCE.create(0x42, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_43 = Factory.INSTANCE.create(0x43, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_44 = Factory.INSTANCE.create(0x44, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_45 = Factory.INSTANCE.create(0x45, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_46 = Factory.INSTANCE.create(0x46, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_47 = Factory.INSTANCE.create(0x47, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_48 = Factory.INSTANCE.create(0x48, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_49 = Factory.INSTANCE.create(0x49, FieldFormat.createByteArray());
	public static final Constructed TAG_60 = Factory.INSTANCE.create(0x60);
	public static final Constructed TAG_61 = Factory.INSTANCE.create(0x61);
	public static final Constructed TAG_62 = Factory.INSTANCE.create(0x62);
	public static final Constructed TAG_63 = Factory.INSTANCE.create(0x63);
	public static final Constructed TAG_64 = Factory.INSTANCE.create(0x64);
	public static final Constructed TAG_65 = Factory.INSTANCE.create(0x65);
	public static final Constructed TAG_66 = Factory.INSTANCE.create(0x66);
	public static final Constructed TAG_67 = Factory.INSTANCE.create(0x67);
	public static final Constructed TAG_68 = Factory.INSTANCE.create(0x68);
	public static final Constructed TAG_69 = Factory.INSTANCE.create(0x69);
	public static final Primitive<byte[]> TAG_80 = Factory.INSTANCE.create(0x80, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_81 = Factory.INSTANCE.create(0x81, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_82 = Factory.INSTANCE.create(0x82, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_83 = Factory.INSTANCE.create(0x83, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_C1 = Factory.INSTANCE.create(0xc1, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_C2 = Factory.INSTANCE.create(0xc2, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_C3 = Factory.INSTANCE.create(0xc3, FieldFormat.createByteArray());
	public static final Primitive<byte[]> TAG_C4 = Factory.INSTANCE.create(0xc4, FieldFormat.createByteArray());
	public static final Constructed TAG_E1 = Factory.INSTANCE.create(0xe1);

	/**
	 * Sole identity of a KnownTag: equals and hashCode use only this, never the field format.
	 */
	private final Tag tag;

	private KnownTag(Tag tag) {
		this.tag = Objects.requireNonNull(tag);
	}

	/**
	 * A missing resource yields an empty string rather than an exception, which toString relies on
	 * to drop the separator.
	 */
	public String description() {
		try {
			return I18N.get().getTagDescription(tag.toString());
		} catch (MissingResourceException e) {
			return "";
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof KnownTag)) {
			return false;
		}
		// Two Primitives with different formats for one tag, such as TAG_07 and TAG_07_STRING,
		// compare equal here.
		return tag.equals(((KnownTag)obj).tag);
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}

	public Tag tag() {
		return tag;
	}

	@Override
	public String toString() {
		// With a description "X" the result is the tag's string followed by " - X"; with an empty
		// description it is the tag's string alone.
		final String description = description();
		if (description.isEmpty()) {
			return tag.toString();
		}
		else {
			return tag.toString() + " - " + description;
		}
	}

	/**
	 * Returns null when the element's tag is not registered, since casting null succeeds; a tag
	 * registered as a Primitive would throw ClassCastException.
	 */
	public static KnownTag.Constructed forElement(ConstructedElement element) {
		return (KnownTag.Constructed)get(element.getTag());
	}

	/**
	 * Returns null for an unregistered tag; a tag registered as Constructed would throw
	 * ClassCastException.
	 */
	public static KnownTag.Primitive<?> forElement(PrimitiveElement element) {
		return (KnownTag.Primitive<?>)get(element.getTag());
	}

	/**
	 * Returns null for an unregistered tag; isKnown tells that case apart.
	 */
	public static KnownTag get(Tag tag) {
		return Factory.INSTANCE.get(tag);
	}

	public static boolean isKnown(Tag tag) {
		return Factory.INSTANCE.isKnown(tag);
	}
}
