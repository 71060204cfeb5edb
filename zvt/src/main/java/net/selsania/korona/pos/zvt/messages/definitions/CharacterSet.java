/*
 * Pairs each terminal character set code with the Java Charset used for text, and converts in both
 * directions: by code for the wire format and by Charset for callers that hold a Java charset. The
 * FieldFormat reads one integer through a base format and maps it with valueOf, and encode writes
 * number(). Charsets are resolved when the enum is initialised, so if the runtime lacks one of the
 * named charsets, Charset.forName throws and the whole enum fails to initialise.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

import org.jspecify.annotations.Nullable;

public enum CharacterSet
{
   ASCII_ZVT(0x00, StandardCharsets.US_ASCII),	// no extended characters
   CP_437(0xFF, Charset.forName("CP437")), // IBM
   ISO_8859_1(0x01, StandardCharsets.ISO_8859_1),
   ISO_8859_11(0x0B, Charset.forName("ISO-8859-11")),
   ISO_8859_13(0x0D, Charset.forName("ISO-8859-13")),
   ISO_8859_15(0x0F, Charset.forName("ISO-8859-15")),
   ISO_8859_2(0x02, Charset.forName("ISO-8859-2")),
   ISO_8859_3(0x03, Charset.forName("ISO-8859-3")),
   ISO_8859_4(0x04, Charset.forName("ISO-8859-4")),
   ISO_8859_5(0x05, Charset.forName("ISO-8859-5")),
   ISO_8859_6(0x06, Charset.forName("ISO-8859-6")),
   ISO_8859_7(0x07, Charset.forName("ISO-8859-7")),
   ISO_8859_8(0x08, Charset.forName("ISO-8859-8")),
   ISO_8859_9(0x09, Charset.forName("ISO-8859-9")),
	UTF8(0xFE, StandardCharsets.UTF_8),
   ;

   public Charset charset()
   {
      return charset;
   }
   private final Charset charset;

   public int number()
   {
      return number;
   }
   private final int number;

   CharacterSet(int number, Charset charset)
   {
      this.number = number;
      this.charset = Objects.requireNonNull(charset);
   }

   /**
    * Searches by wire code. For example, 0xFE gives UTF8, while 0x0A throws because no constant
    * has that code.
    */
   private static CharacterSet valueOf(int number) throws IllegalArgumentException
   {
      for (CharacterSet v : CharacterSet.values())
      {
         if (v.number() == number)
         {
            return v;
         }
      }
      throw new IllegalArgumentException(number + " is not a supported character set");
   }

   /**
    * Null passes through as null, but a non-null charset with no matching constant throws rather
    * than returning null. Matching uses Charset.equals, which compares canonical names, so
    * Charset.forName("latin1") finds ISO_8859_1. The first match in declaration order wins.
    */
   public static @Nullable CharacterSet fromJavaCharset(@Nullable Charset charset)
   {
      if (charset == null)
      {
         return null;
      }
      for (CharacterSet value : CharacterSet.values())
      {
         if (value.charset().equals(charset))
         {
            return value;
         }
      }
      throw new IllegalArgumentException(charset + " is not a supported charset");
   }

   private static final class Lazy
   {
      public static final FieldFormat<CharacterSet> FIELD_FORMAT = new FieldFormat<CharacterSet>()
      {
         private final FieldFormat<Integer> baseFormat = FieldFormat.createByteInt();

         @Override
         public CharacterSet decode(ByteBuffer buf) throws IllegalArgumentException
         {
            return CharacterSet.valueOf(baseFormat.decode(buf));
         }

         @Override
         public ByteBuffer encode(CharacterSet value)
         {
            return baseFormat.encode(value.number());
         }
      };
   }

   public static FieldFormat<CharacterSet> getFieldFormat()
   {
      return Lazy.FIELD_FORMAT;
   }
}
