/*
 * Models a tree of ASN.1 BER-style tag-length-value elements and converts it to and from bytes.
 * Decoding reads a tag, a length of one to three bytes and exactly that many content bytes, then
 * either decodes the content again as a child list (constructed tags) or keeps it as raw bytes
 * (primitive tags). Encoding runs the other way: each element encodes its value first so that it
 * can write the matching length in front. Container holds the top-level ElementList, and
 * decodeByteArray/encodeByteArray add an outer length prefix around a whole encoded list. Visitors
 * get a separate callback for each element kind.
 */
package net.selsania.korona.pos.zvt.messages;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.selsania.korona.pos.zvt.HexUtil;

public final class Container implements Serializable
{
	/**
	 * Element whose value is a nested ElementList; its encoded value is the concatenation of its
	 * children's encodings.
	 */
	public static final class ConstructedElement extends Element
	{
		public static ConstructedElement create(Tag tag)
		{
			return new ConstructedElement(tag);
		}
		
		/**
		 * The buffer given here is already cut to this element's content, so the child loop stops
		 * at the element's own end rather than the parent's.
		 */
		private static ConstructedElement decodeValue(Tag tag, ByteBuffer buf)
		{
			final ConstructedElement ret = create(tag);
			ret.elements.decode(buf);
			return ret;
		}

		private static final long serialVersionUID = -6763967110118589977L;
		private final ElementList elements = ElementList.create();

		/**
		 * Copies the children deeply through assignFrom, so the copy and the original share no
		 * mutable elements.
		 */
		private ConstructedElement(ConstructedElement other)
		{
			super(other);
			this.elements.assignFrom(other.elements);
		}

		private ConstructedElement(Tag tag)
		{
			super(tag);
			// Rejects tags with the 0x20 bit clear, so an element's class always matches its tag;
			// Element.create and Element.decode choose the subclass by that same bit.
			if(!tag.isConstructed())
				throw new IllegalArgumentException("tag musst be a constructed");
		}

		@Override
		public ConstructedElement createCopy()
		{
			return new ConstructedElement(this);
		}

		public ElementList getElements()
		{
			return this.elements;
		}

		@Override
		public <E extends Exception> void visit(ElementVisitor<? extends E> visitor) throws E
		{
			visitor.visitConstructedElement(this);
		}

		@Override
		protected ByteBuffer encodeValue()
		{
			return this.elements.encode();
		}

		@Override
		protected boolean equalsValue(Element other)
		{
			// The cast cannot fail because Element.equals has already required the same runtime
			// class.
			return this.elements.equals(((ConstructedElement) other).elements);
		}

		@Override
		protected int hashCodeValue()
		{
			return this.elements.hashCode();
		}
	}

	/**
	 * Base of both element kinds; it holds the tag and makes equals/hashCode final, combining the
	 * tag with the value comparison each subclass supplies.
	 */
	public static abstract class Element implements Serializable
	{
		private static Element create(Tag tag)
		{
			return tag.isConstructed() ? ConstructedElement.create(tag) : PrimitiveElement.create(tag);
		}
		
		/**
		 * Reads one complete element in the order tag, length, content and leaves buf positioned
		 * just after it, which lets ElementList.decode call it in a loop.
		 */
		private static Element decode(ByteBuffer buf)
		{
			final Tag tag = Tag.decode(buf);
			final int length = decodeLenght(buf);
			final ByteBuffer sub = ByteBufferUtils.getSub(buf, length);
			if(tag.isConstructed())
				return ConstructedElement.decodeValue(tag, sub);
			else
				return PrimitiveElement.decodeValue(tag, sub);
		}
		
		private static final long serialVersionUID = -8757525448205332L;
		protected final Tag tag;
		
		private Element(Element other)
		{
			this(other.tag);
		}

		private Element(Tag tag)
		{
			this.tag = Objects.requireNonNull(tag);
		}

		public abstract Element createCopy();

		@Override
		public final boolean equals(final Object obj)
		{
			if(obj == this)
				return true;
			if(obj == null)
	            return false;
			// Requiring the same runtime class means a primitive and a constructed element are
			// never equal, and subclasses may cast in equalsValue.
			if(getClass() != obj.getClass())
	            return false;
			final Element other = (Element) obj;
			if(!this.tag.equals(other.tag))
				return false;
			
			return equalsValue(other);
		}

		public final Tag getTag()
		{
			return this.tag;
		}

		@Override
		public final int hashCode()
		{
			// Combines the tag hash with the value hash by XOR; elements that are equal share
			// both, so their hashes agree.
			return this.tag.hashCode() ^ this.hashCodeValue();
		}

		public final boolean isConstructed()
		{
			return this.tag.isConstructed();
		}

		public boolean isTag(Tag tag)
		{
			return this.tag.equals(tag);
		}

		public abstract <E extends Exception> void visit(ElementVisitor<? extends E> visitor) throws E;

		protected abstract ByteBuffer encodeValue();

		protected abstract boolean equalsValue(Element other);

		protected abstract int hashCodeValue();

		/**
		 * The value is encoded before the header because the length prefix depends on its size; a
		 * 200-byte value gets the length bytes 81 C8 between tag and value.
		 */
		private ByteBuffer encode()
		{
			final ByteBuffer tag = this.tag.encode();
			final ByteBuffer value = this.encodeValue();
			final ByteBuffer length = encodeLenght(value.remaining());
			final ByteBuffer ret = ByteBuffer.allocate(tag.remaining() + length.remaining() + value.remaining());
			
			ret.put(tag);
			ret.put(length);
			ret.put(value);
			
			// Flips so the returned buffer reads from position 0 to the last byte written.
			ret.flip();
			
			return ret;
		}
	}

	/**
	 * Mutable element list backed by base; AbstractList routes add(Element), clear() and iterator
	 * removal through the overridden add(int, …) and remove(int), so every change lands in base.
	 */
	public static final class ElementList extends AbstractList<Element> implements Serializable
	{
		private static ElementList create()
		{
			return new ElementList();
		}

		private static final long serialVersionUID = 3312466657808214223L;

		private List<Element> base = new ArrayList<>();

		private ElementList()
		{
		}

		@Override
		public void add(int index, Element element)
		{
			this.base.add(index, element);
		}

		/**
		 * Builds a primitive or constructed element according to the tag's constructed bit,
		 * appends it and returns it so the caller can fill it.
		 */
		public Element add(Tag tag)
		{
			final Element ret = Element.create(tag);
			add(ret);
			return ret;
		}

		public ConstructedElement addConstructed(Tag tag)
		{
			final ConstructedElement ret = ConstructedElement.create(tag);
			add(ret);
			return ret;
		}

		public PrimitiveElement addPrimitive(Tag tag)
		{
			final PrimitiveElement ret = PrimitiveElement.create(tag);
			add(ret);
			return ret;
		}

		/**
		 * Returns a new list, so changes to the result do not affect this one.
		 */
		public List<? extends Element> allOf(Tag tag)
		{
			final List<Element> ret = new ArrayList<>();
			for(Element element: this)
				if(element.getTag().equals(tag))
					ret.add(element);
			return ret;
		}

		public ElementList assignFrom(ElementList other)
		{
			// The self check is needed because base is replaced before other is iterated; without
			// it, self-assignment would iterate the new empty list and drop every element.
			if(this == other)
				return this;
			this.base = new ArrayList<>(this.size());
			for(Element element: other)
				this.add(element.createCopy());
			return this;
		}

		/**
		 * Returns null when no element has the tag.
		 */
		public Element firstOf(Tag tag)
		{
			for(Element element: this)
				if(element.getTag().equals(tag))
					return element;
			return null;
		}

		@Override
		public Element get(int index)
		{
			return this.base.get(index);
		}

		@Override
		public Element remove(int index)
		{
			return this.base.remove(index);
		}

		/**
		 * Removes through the iterator so matching elements can be dropped during the same pass.
		 */
		public void removeAllOf(Tag tag)
		{
			final Iterator<Element> it = iterator();
			while(it.hasNext())
			{
				final Element element = it.next();
				if(element.getTag().equals(tag))
					it.remove();
			}
		}

		@Override
		public Element set(int index, Element element)
		{
			return this.base.set(index, element);
		}

		@Override
		public int size()
		{
			return this.base.size();
		}

		public <E extends Exception> void visit(ElementVisitor<? extends E> visitor) throws E
		{
			for(Element element: this)
				element.visit(visitor);
		}

		/**
		 * Discards the current elements and then reads elements until the buffer has no bytes
		 * left, so the buffer must end exactly at an element boundary.
		 */
		protected void decode(ByteBuffer buf)
		{
			clear();
			while(buf.hasRemaining())
				add(Element.decode(buf));
		}

		/**
		 * Uses two passes: it first encodes every child and adds up the sizes, then allocates one
		 * buffer of the total size and copies the children in order.
		 */
		protected ByteBuffer encode()
		{
			final List<ByteBuffer> buffers = new ArrayList<>(size());
			int size = 0;
			for(Element element: this)
			{
				final ByteBuffer buf = element.encode();
				buffers.add(buf);
				size += buf.remaining();
			}
			final ByteBuffer ret = ByteBuffer.allocate(size);
			for(ByteBuffer buf: buffers)
				ret.put(buf);
			ret.flip();
			
			return ret;
		}
	}

	/**
	 * Callback per element kind; the type parameter lets a visitor declare the one checked
	 * exception it throws, and visit passes it through.
	 */
	public interface ElementVisitor<E extends Exception>
	{
		public void visitConstructedElement(ConstructedElement element) throws E;
		public void visitPrimitiveElement(PrimitiveElement element) throws E;
	}
	
	/**
	 * Element holding raw content bytes; a null value means unset.
	 */
	public static final class PrimitiveElement extends Element
	{
		public static PrimitiveElement create(Tag tag)
		{
			return new PrimitiveElement(tag);
		}
		
		protected static PrimitiveElement decodeValue(Tag tag, ByteBuffer buf)
		{
			final PrimitiveElement ret = create(tag);
			ret.value = ByteBufferUtils.get(buf);
			return ret;
		}

		private static final long serialVersionUID = -7526221430548476221L;
		
		/**
		 * Named alias for null; every comparison against it checks for unset.
		 */
		private static final byte[] NULL = null;
		
		private byte[] value;

		private PrimitiveElement(PrimitiveElement other)
		{
			super(other);
			// Copies the byte array, so later changes to either element do not reach the other.
			this.value = other.value == NULL ? NULL : Arrays.copyOf(other.value, other.value.length);
		}

		private PrimitiveElement(Tag tag)
		{
			super(tag);
			if(tag.isConstructed())
				throw new IllegalArgumentException("tag musst be primitive");
		}

		@Override
		public PrimitiveElement createCopy()
		{
			return new PrimitiveElement(this);
		}

		/**
		 * Throws IllegalStateException while unset; otherwise the format decodes a fresh wrapper,
		 * so no buffer position is shared between calls.
		 */
		public <T> T get(FieldFormat<T> format) throws IllegalArgumentException
		{
			if(this.value == null)
				throw new IllegalStateException("value is not set");
			return format.decode(ByteBuffer.wrap(this.value));
		}

		public boolean isSet()
		{
			return this.value != NULL;
		}

		public <T> void set(FieldFormat<? super T> format, T value)
		{
			// A null value is rejected; the format's encoded buffer is turned into the stored byte
			// array.
			this.value = ByteBufferUtils.get(format.encode(Objects.requireNonNull(value)));
		}

		public void unset()
		{
			this.value = NULL;
		}

		@Override
		public <E extends Exception> void visit(ElementVisitor<? extends E> visitor) throws E
		{
			visitor.visitPrimitiveElement(this);
		}
		
		@Override
		protected ByteBuffer encodeValue()
		{
			// An unset primitive cannot be encoded, so encoding any list or container that holds
			// one throws here.
			if(this.value == null)
				throw new IllegalStateException("value is not set");
			return ByteBuffer.wrap(this.value);
		}

		@Override
		protected boolean equalsValue(Element obj)
		{
			// Arrays.equals treats two null arrays as equal, so two unset elements with the same
			// tag compare equal, and both hash as 0.
			return Arrays.equals(this.value, ((PrimitiveElement) obj).value);
		}

		@Override
		protected int hashCodeValue()
		{
			return Arrays.hashCode(this.value);
		}
	}

	/**
	 * Immutable tag identified by its byte sequence; tags built through create have leading zero
	 * bytes removed, while decoded tags keep the bytes exactly as read.
	 */
	public static final class Tag implements Serializable
	{
		/**
		 * Leading zero bytes are stripped, so create(0x00, 0x9F, 0x02) gives the same tag as
		 * create(0x9F, 0x02); an all-zero input becomes the single byte 00.
		 */
		public static Tag create(byte... bytes)
		{
			return createInt(normalize(bytes));
		}

		/**
		 * Each int keeps only its low 8 bits, so create(0x1FF) yields the byte FF.
		 */
		public static Tag create(int... bytes)
		{
			final byte[] converted = new byte[bytes.length];
			for(int i = 0; i < bytes.length; i++)
				converted[i] = (byte) bytes[i];
			return create(converted);
		}

		private static Tag createInt(byte... normalized)
		{
			return new Tag(normalized);
		}

		/**
		 * When the low five bits of the first byte are all set, continuation bytes follow until
		 * one has bit 7 clear; for 9F 02 the 9F starts a long form and 02 ends it, giving a
		 * two-byte tag.
		 */
		private static Tag decode(ByteBuffer buf)
		{
			final ByteArrayOutputStream out = new ByteArrayOutputStream(2);
			byte b = buf.get();
			out.write(b);
			if((b & 0x1F) == 0x1F)
			{
				do
				{
					b = buf.get();
					out.write(b);
				}
				while((b & 0x80) != 0);
			}
			return Tag.createInt(out.toByteArray());
		}

		private static byte[] normalize(byte... bytes)
		{
			for(int i = 0; i < bytes.length; i++)
				if(bytes[i] != 0)
					return Arrays.copyOfRange(bytes, i, bytes.length);
			return new byte[]
			{ 0 };
		}

		private static String string(byte... bytes)
		{
			return HexUtil.FORMAT.formatHex(bytes);
		}
		
		/**
		 * Tag class taken from the top two bits of the first tag byte.
		 */
		public enum Clazz
		{
			APPLICATION,
			KONTEXT,
			PRIVATE,
			UNIVERSAL,
		}

		private static final long serialVersionUID = 1351233945654335589L;

		private final byte[] bytes;

		private Tag(byte... bytes)
		{
			if(bytes.length == 0)
				throw new IllegalArgumentException("byte array have to contain at least one byte");
			this.bytes = bytes;
		}

		@Override
		public boolean equals(Object obj)
		{
			if(obj == this)
				return true;
			if(!(obj instanceof Tag))
				return false;
			return Arrays.equals(this.bytes, ((Tag) obj).bytes);
		}

		public Clazz getClazz()
		{
			// Masking with 0xC0 leaves exactly the four listed values, so the default branch
			// cannot be reached.
			final int cls = this.bytes[0] & 0xC0;
			final Clazz clazz;
			switch (cls)
			{
				case 0x00:
					clazz = Clazz.UNIVERSAL;
					break;
				case 0x40:
					clazz = Clazz.APPLICATION;
					break;
				case 0x80:
					clazz = Clazz.KONTEXT;
					break;
				case 0xC0:
					clazz = Clazz.PRIVATE;
					break;
				default:
					throw new IllegalStateException("invalid tag class " + Integer.toString(cls, 16));
			}
			return clazz;
		}

		@Override
		public int hashCode()
		{
			return Arrays.hashCode(this.bytes);
		}

		public boolean isConstructed()
		{
			// Bit 0x20 of the first byte marks a constructed tag, whose value is a list of
			// elements.
			return (this.bytes[0] & 0x20) == 0x20;
		}

		@Override
		public String toString()
		{
			return string(this.bytes).toUpperCase(Locale.ENGLISH);
		}

		private ByteBuffer encode()
		{
			// Wraps a copy so that writes through the returned buffer cannot change this tag's
			// bytes.
			return ByteBuffer.wrap(Arrays.copyOf(this.bytes, this.bytes.length));
		}
	}

	/**
	 * Top-level holder of an ElementList; equality and hash come from that list alone.
	 */
	public static Container create()
	{
		return new Container();
	}

	private static final long serialVersionUID = 1545401029213789858L;

	private final ElementList elements = ElementList.create();

	private Container()
	{
	}

	/**
	 * Replaces the contents with deep copies of other's elements.
	 */
	public Container assignFrom(Container other)
	{
		if(this == other)
			return this;
		this.elements.assignFrom(other.elements);
		return this;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if(obj == this)
			return true;
		if(!(obj instanceof Container))
			return false;
		return this.elements.equals(((Container) obj).elements);
	}
	
	public ElementList getElements()
	{
		return this.elements;
	}

	@Override
	public int hashCode()
	{
		return this.elements.hashCode();
	}

	public <E extends Exception> void visit(ElementVisitor<? extends E> visitor) throws E
	{
		this.elements.visit(visitor);
	}
	
	/**
	 * Reads a length prefix and then that many content bytes, returning the content without the
	 * prefix; this is the inverse of encodeByteArray.
	 */
	protected static byte[] decodeByteArray(ByteBuffer buf)
	{
		return ByteBufferUtils.get(decodeRaw(buf));
	}

	protected static ByteBuffer encodeByteArray(final byte[] containerBytes)
	{
		return encodeRaw(ByteBuffer.wrap(containerBytes));
	}
	
	/**
	 * Reads the length form: a first byte below 0x80 is the length itself, 81 takes one further
	 * byte (81 C8 gives 200), and 82 takes a big-endian pair (82 01 2C gives 300); any other first
	 * byte throws.
	 */
	private static int decodeLenght(ByteBuffer buf)
	{
		int b = buf.get() & 0xff;
		if(b < 0x80)
			return b;
		if(b == 0x81)
			return buf.get() & 0xff;
		else if(b == 0x82)
		{
			final int hi = buf.get() & 0xff;
			final int low = buf.get() & 0xff;
			return (hi << 8) | low;
		}
		else
			throw new IllegalArgumentException("invalid lenght value");
	}
	
	private static ByteBuffer decodeRaw(ByteBuffer buf)
	{
		final int length = decodeLenght(buf);
		return ByteBufferUtils.getSub(buf, length);
	}

	/**
	 * Picks the shortest form: 0–127 as one byte, 128–255 as 81 xx, and 256–65535 as 82 hi lo, so
	 * 300 becomes 82 01 2C; larger or negative lengths throw.
	 */
	private static ByteBuffer encodeLenght(final int length)
	{
		if(length < 0)
			throw new IllegalArgumentException("length must not be negative");
		if(length < 0x80)
			return ByteBuffer.wrap(new byte[]
			{ (byte) length });
		else if(length < 0x100)
			return ByteBuffer.wrap(new byte[]
			{ (byte) 0x81, (byte) length });
		else if(length < 0x10000)
			return ByteBuffer.wrap(new byte[]
			{ (byte) 0x82, (byte) ((length >> 8) & 0xFF), (byte) (length & 0xFF) });
		else
			throw new IllegalArgumentException("length must not be greater than 65536");
	}

	/**
	 * Prefixes the remaining bytes of elements with their length and returns the result flipped
	 * for reading.
	 */
	private static ByteBuffer encodeRaw(final ByteBuffer elements)
	{
		final ByteBuffer length = encodeLenght(elements.remaining());
		final ByteBuffer ret = ByteBuffer.allocate(elements.remaining() + length.remaining());
		ret.put(length);
		ret.put(elements);
		ret.flip();
		return ret;
	}
}
