/*
 * Defines message field values in several byte layouts, all read from and written to a ByteBuffer:
 * fixed-size raw bytes, variable length with a two- or three-digit length prefix, a
 * length-prefixed container block, and a run of bytes ending at the first byte below 0x20. Each
 * Factory is tied to one layout and builds fields either by decoding from a stream position or
 * from a value passed through a FieldFormat. BitmapedField puts a Bitmap in front of another
 * field's bytes. equals and hashCode are final in Field: equals first requires the same runtime
 * class, then delegates to equalsImpl, and hashCode delegates to hashCodeImpl.
 */
package net.selsania.korona.pos.zvt.messages;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

import net.selsania.korona.pos.zvt.HexUtil;

public abstract class Field implements Codeable, Serializable
{
	/**
	 * Each factory fixes one layout: decode reads a field from the buffer's current position, and
	 * create builds a field from raw value bytes.
	 */
	public static abstract class Factory implements Codeable.Factory<Field>, Serializable
	{
		private static final long serialVersionUID = 1555481142303551794L;

		protected abstract Field create(byte[] value);

		/**
		 * The value is encoded with the format and the bytes go through create, so the layout's
		 * own checks (such as a fixed byte count) still apply.
		 */
		public final <T> Field create(FieldFormat<T> format, T value)
		{
			return this.create(ByteBufferUtils.get(format.encode(value)));
		}

		/**
		 * Decoding reads exactly bytesCount bytes, and creating requires a value of exactly that
		 * length.
		 */
		public static Field.Factory fixed(final int bytesCount)
		{
			return new Factory()
			{
				private static final long serialVersionUID = 4227164804828932207L;

				@Override
				public Field decode(ByteBuffer buf)
				{
					return FixedField.decode(bytesCount, buf);
				}

				@Override
				protected Field create(byte[] value)
				{
					return new FixedField(bytesCount, value);
				}
			};
		}

		/**
		 * Three length digits allow values of up to 999 bytes, while llvar's two digits allow up
		 * to 99.
		 */
		public static Field.Factory lllvar()
		{
			return Factory.var(3);
		}

		public static Field.Factory llvar()
		{
			return var(2);
		}

		/**
		 * The field value is the container content; on the wire it carries a Container length
		 * prefix.
		 */
		public static Field.Factory tlv()
		{
			return new Factory()
			{
				private static final long serialVersionUID = 924203302288686380L;

				@Override
				public Field decode(ByteBuffer buf)
				{
					return ContainerField.decode(buf);
				}

				@Override
				protected ContainerField create(byte[] value)
				{
					return new ContainerField(value);
				}
			};
		}
		
		/**
		 * Reads bytes until the first byte below 0x20 or the end of the buffer.
		 */
		public static Field.Factory ugly()
		{
			return new Factory()
			{
				private static final long serialVersionUID = -8044425160668997549L;

				@Override
				public Field decode(ByteBuffer buf)
				{
					return UglyField.decode(buf);
				}

				@Override
				protected Field create(byte[] value)
				{
					return new UglyField(value);
				}
			};
		}

		private static Field.Factory var(final int lengthBytesCount)
		{
			return new Factory()
			{
				private static final long serialVersionUID = 4015771774988930087L;

				@Override
				public Field decode(ByteBuffer buf)
				{
					return VariableField.decode(lengthBytesCount, buf);
				}

				@Override
				protected Field create(byte[] value)
				{
					return new VariableField(lengthBytesCount, value);
				}
			};
		}
	}
	
	public interface Visitor
	{
		public void visitField(Field field);
		public void visitBitmapedField(Bitmap bitmap, Field field);
	}
	
	/**
	 * Pairs a Bitmap with an inner field; the encoding is the bitmap bytes followed by the field's
	 * bytes, and get reads through to the inner field.
	 */
	static final class BitmapedField  extends Field
	{
		private static final long serialVersionUID = -1614565104557731789L;
		
		private final Bitmap bitmap;
		private final Field field;

		protected BitmapedField(Bitmap bitmap, Field field)
		{
			this.bitmap = Objects.requireNonNull(bitmap);
			this.field = Objects.requireNonNull(field);
		}

		@Override
		public ByteBuffer encode()
		{
			final ByteBuffer encodedField = field.encode();
			final ByteBuffer encodedBitmap = bitmap.encode();
			final ByteBuffer ret = ByteBuffer.allocate(encodedBitmap.remaining() + encodedField.remaining());
			
			ret.put(encodedBitmap);
			ret.put(encodedField);
			
			ret.flip();
			
			return ret;
		}
		
		@Override
		public boolean equalsImpl(final Field obj)
		{
			if(obj instanceof BitmapedField)
			{
				final BitmapedField other = (BitmapedField) obj;
				return bitmap.equals(other.bitmap) && field.equalsImpl(other.field);
			}
			else
				return false;
		}
		
		@Override
		public <T> T get(FieldFormat<T> format)
		{
			return field.get(format);
		}

		public Bitmap getBitmap()
		{
			return bitmap;
		}
		
		public Field getField()
		{
			return field;
		}
		
		public boolean is(Bitmap bitmap)
		{
			return this.bitmap.equals(bitmap);
		}
		
		@Override
		public String toString()
		{
			return "BMP_" + bitmap.toString() + " (" + field.toString() + ")";
		}
		
		@Override
		public void visit(Visitor visitor)
		{
			visitor.visitBitmapedField(bitmap, field);
		}
		
		@Override
		protected int hashCodeImpl()
		{
			// Hashes the bitmap alone, which stays consistent with equals because equal fields
			// always share the bitmap.
			return bitmap.hashCode();
		}
	}
	
	/**
	 * Stores the container content without its length prefix; encode adds the prefix back through
	 * Container.encodeByteArray.
	 */
	private static final class ContainerField extends ValueField
	{
		private static final long serialVersionUID = -3812688302835000899L;

		ContainerField(byte[] value)
		{
			super(value);
		}

		@Override
		public ByteBuffer encode()
		{
			return Container.encodeByteArray(this.value);
		}

		@Override
		public String toString()
		{
			return "TLV (" + super.toString() + ")";
		}
		
		public static Field.ContainerField decode(ByteBuffer buf)
		{
			return new Field.ContainerField(Container.decodeByteArray(buf));
		}
	}
	
	private static final class FixedField extends ValueField
	{
		private static final long serialVersionUID = -3025481988299673606L;
		
		private final int bytesCount;
		
		<T> FixedField(final int bytesCount, byte[] value)
		{
			// The value must hold exactly bytesCount bytes; shorter values are rejected as well as
			// longer ones.
			super(value);
			if(bytesCount < 0)
				throw new IllegalArgumentException("bytesCount must not be negative");
			this.bytesCount = bytesCount;
			if(value.length != this.bytesCount)
				throw new IllegalArgumentException("value contains to many bytes");
		}

		@Override
		public ByteBuffer encode()
		{
			return ByteBuffer.wrap(value);
		}
		
		@Override
		protected boolean equalsImpl(final Field obj)
		{
			// The cast is safe because Field.equals has already required the same class.
			if(this.bytesCount != ((FixedField) obj).bytesCount)
				return false;
			return super.equalsImpl(obj);
		}
		
		/**
		 * Reads exactly bytesCount bytes; if fewer remain, ByteBuffer.get throws
		 * BufferUnderflowException.
		 */
		private static Field decode(final int bytesCount, ByteBuffer buf)
		{
			final byte[] tmp = new byte[bytesCount];
			buf.get(tmp);
			return new FixedField(bytesCount, tmp);
		}
	}
	
	private static final class UglyField extends ValueField
	{
		private static final long serialVersionUID = -3254789140668843166L;

		/**
		 * Every byte must be 0x20 or above, the same rule that decode uses to find the field's
		 * end.
		 */
		protected <T> UglyField(byte[] value)
		{
			super(value);
			for(byte b: value)
				if(!isValidByte(b))
					throw new IllegalArgumentException("value contains invalid byte values");
		}

		@Override
		public ByteBuffer encode()
		{
			return ByteBuffer.wrap(value);
		}
		
		/**
		 * Scans forward from a mark to count valid bytes, resets and then reads that many; for 41
		 * 42 03 the field holds 41 42 and the buffer is left at 03, and an empty field is
		 * possible.
		 */
		private static Field decode(final ByteBuffer buf)
		{
			buf.mark();
			int count = 0;
			while(buf.hasRemaining())
			{
				final byte b = buf.get();
				if(!isValidByte(b))
					break;
				count += 1;
			}
			buf.reset();
			final byte[] tmp = new byte[count];
			buf.get(tmp);
			return new UglyField(tmp);
		}
		
		private static boolean isValidByte(byte b)
		{
			// Compares the byte as unsigned, so 0x80–0xFF count as valid.
			return (b & 0xff) >= 0x20;
		}
	}
	
	/**
	 * Base for fields that keep their content as a byte array; get and the visitor see the value
	 * without any length prefix.
	 */
	private static abstract class ValueField extends Field
	{
		private static final long serialVersionUID = -4751869029466036113L;

		protected final byte[] value;

		protected <T> ValueField(byte[] value)
		{
			this.value = Objects.requireNonNull(value);
		}

		@Override
		public final <T> T get(FieldFormat<T> format) throws IllegalArgumentException
		{
			// Wraps the array anew on each call, so repeated gets all start at the first byte.
			return format.decode(ByteBuffer.wrap(this.value));
		}

		@Override
		public String toString()
		{
			return HexUtil.FORMAT.withDelimiter(", ").formatHex(this.value);
		}

		@Override
		public final void visit(Visitor visitor)
		{
			visitor.visitField(this);
		}

		@Override
		protected boolean equalsImpl(Field obj)
		{
			return Arrays.equals(this.value, ((ValueField) obj).value);
		}

		@Override
		protected int hashCodeImpl()
		{
			return Arrays.hashCode(this.value);
		}
	}

	private static final class VariableField extends ValueField
	{
		private static final long serialVersionUID = 3748893175702445982L;

		private final int lengthBytesCount;

		/**
		 * Allows one to nine length digits, and the value length written in decimal must fit them:
		 * with two digits a 99-byte value is accepted, while 100 bytes ("100", three digits)
		 * throws.
		 */
		VariableField(int lengthBytesCount, byte[] value)
		{
			super(value);
			if(lengthBytesCount < 1)
				throw new IllegalArgumentException("bytesLength must not be lesser than 1");
			if(lengthBytesCount > 9)
				throw new IllegalArgumentException("bytesLength must not be greater than 9");
			this.lengthBytesCount = lengthBytesCount;
			final String lengthStr = Integer.toString(value.length);
			if(lengthStr.length() > this.lengthBytesCount)
				throw new IllegalArgumentException("value contains to many bytes");
		}

		@Override
		public ByteBuffer encode()
		{
			final byte[] value = this.value;
			final byte[] lengthBytes = BcdUtils.unpackedEncoder().encode(Integer.toString(value.length), this.lengthBytesCount);
			for(int i = 0; i < lengthBytes.length; i++)
				lengthBytes[i] = (byte) (0xf0 | (lengthBytes[i] & 0xf));
			final ByteBuffer ret = ByteBuffer.allocate(this.lengthBytesCount + value.length);
			ret.put(lengthBytes);
			ret.put(value);
			ret.flip();

			return ret;
		}

		@Override
		public String toString()
		{
			final StringBuilder ret = new StringBuilder();
			for(int i = 0; i < this.lengthBytesCount; i++)
				ret.append('L');
			ret.append("-VAR (");
			ret.append(super.toString());
			ret.append(")");
			return ret.toString();
		}
		
		@Override
		protected boolean equalsImpl(final Field obj)
		{
			if(this.lengthBytesCount != ((VariableField) obj).lengthBytesCount)
				return false;
			return super.equalsImpl(obj);
		}

		private static VariableField decode(int lengthBytesCount, ByteBuffer buf)
		{
			final byte[] lengthBytes = new byte[lengthBytesCount];
			buf.get(lengthBytes);

			for(int i = 0; i < lengthBytes.length; i++)
			{
				// Each length byte must carry F in its high nibble; with LL, the bytes F1 F5 are
				// reduced to the digits 1 and 5 and read as the length 15.
				if((lengthBytes[i] & 0xf0) != 0xf0)
					throw new IllegalArgumentException("invalid length byte marker");
				final byte b = (byte) (lengthBytes[i] & 0x0f);
				if(b < 0 || b > 9)
					throw new IllegalArgumentException("invalid length byte");
				lengthBytes[i] = b;
			}

			final int length = Integer.parseInt(BcdUtils.unpackedDecoder().decode(ByteBuffer.wrap(lengthBytes)));

			// Reads exactly the decoded number of value bytes after the length digits.
			return new VariableField(lengthBytesCount, ByteBufferUtils.get(buf, length));
		}
	}

	private static final long serialVersionUID = 5537438150251434487L;

	private Field()
	{
	}
	
	/**
	 * Requiring the exact same runtime class lets each equalsImpl cast its argument to its own
	 * type.
	 */
	@Override
	public final boolean equals(final Object obj)
	{
		if(obj == this)
			return true;
		if(obj == null)
            return false;
		if(obj.getClass() != getClass())
            return false;
		return equalsImpl((Field) obj);
	}
	
	public abstract <T> T get(FieldFormat<T> format);

	@Override
	public final int hashCode()
	{
		return hashCodeImpl();
	}
	
	public abstract void visit(Visitor visitor);
	
	protected abstract boolean equalsImpl(Field obj);
	
	protected abstract int hashCodeImpl();
	
	/**
	 * Wraps field with bitmap so both are encoded and compared together.
	 */
	protected static BitmapedField create(Bitmap bitmap, Field field)
	{
		return new BitmapedField(bitmap, field);
	}
}
