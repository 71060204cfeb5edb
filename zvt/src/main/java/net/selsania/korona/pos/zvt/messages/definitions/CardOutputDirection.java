/*
 * Maps the three card output directions to the integer codes 0, 1 and 2, and supplies a
 * FieldFormat that converts them through a base integer format. Decoding passes the integer it
 * reads to valueOf, so an unknown code fails with IllegalArgumentException, and encoding writes
 * number().
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

public enum CardOutputDirection
{
   CARD_OUTPUT_OUTWARDS(0),
   CARD_OUTPUT_INWARDS(1),
   PARK_CARD(2);

   public int number()
   {
      return number;
   }
   private final int number;

   CardOutputDirection(final int number)
   {
      this.number = number;
   }

   /**
    * Overloads the enum's built-in valueOf(String) by parameter type and searches values() in
    * order. For example, 2 returns PARK_CARD and 3 throws.
    */
   private static CardOutputDirection valueOf(int number) throws IllegalArgumentException
   {
      for (CardOutputDirection v : CardOutputDirection.values())
      {
         if (v.number() == number)
         {
            return v;
         }
      }
      throw new IllegalArgumentException(number + " is not a supported card output direction");
   }

   /**
    * Holder class: by the JVM's class initialisation rules, FIELD_FORMAT is built only when
    * getFieldFormat first reads it.
    */
   private static final class Lazy
   {
      public static final FieldFormat<CardOutputDirection> FIELD_FORMAT = new FieldFormat<CardOutputDirection>()
      {
         private final FieldFormat<Integer> baseFormat = FieldFormat.createByteInt();

         @Override
         public CardOutputDirection decode(ByteBuffer buf) throws IllegalArgumentException
         {
            return CardOutputDirection.valueOf(baseFormat.decode(buf));
         }

         @Override
         public ByteBuffer encode(CardOutputDirection value)
         {
            return baseFormat.encode(value.number());
         }
      };
   }

   public static FieldFormat<CardOutputDirection> getFieldFormat()
   {
      return Lazy.FIELD_FORMAT;
   }
}
