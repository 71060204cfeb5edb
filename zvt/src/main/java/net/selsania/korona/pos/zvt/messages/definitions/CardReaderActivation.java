/*
 * Maps the card reader states to the codes 0 for activate and 255 for deactivate, and supplies a
 * FieldFormat that converts them through a base integer format. Decoding any other code throws
 * IllegalArgumentException from valueOf.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

public enum CardReaderActivation
{
   ACTIVATE_CARD_READER(0),
   DEACTIVATE_CARD_READER(255);

   public int number()
   {
      return number;
   }
   private final int number;

   CardReaderActivation(final int number)
   {
      this.number = number;
   }

   /**
    * Searches values() in order. For example, 255 yields DEACTIVATE_CARD_READER, while 1 throws
    * because only the two declared codes exist.
    */
   private static CardReaderActivation valueOf(int number) throws IllegalArgumentException
   {
      for (CardReaderActivation v : CardReaderActivation.values())
      {
         if (v.number() == number)
         {
            return v;
         }
      }
      throw new IllegalArgumentException(number + " is not a supported card reader activation");
   }

   /**
    * Initialisation-on-demand holder: the format object is created the first time getFieldFormat
    * is called.
    */
   private static final class Lazy
   {
      public static final FieldFormat<CardReaderActivation> FIELD_FORMAT = new FieldFormat<CardReaderActivation>()
      {
         private final FieldFormat<Integer> baseFormat = FieldFormat.createByteInt();

         @Override
         public CardReaderActivation decode(ByteBuffer buf) throws IllegalArgumentException
         {
            return CardReaderActivation.valueOf(baseFormat.decode(buf));
         }

         @Override
         public ByteBuffer encode(CardReaderActivation value)
         {
            return baseFormat.encode(value.number());
         }
      };
   }

   public static FieldFormat<CardReaderActivation> getFieldFormat()
   {
      return Lazy.FIELD_FORMAT;
   }
}
