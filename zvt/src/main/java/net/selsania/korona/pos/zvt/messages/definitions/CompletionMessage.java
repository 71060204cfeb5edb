/*
 * Models a completion message. Plain bitmap fields hold currency, result code, status byte,
 * terminal id, date and time, and a TLV container holds nested lists of permitted commands and
 * supported character sets. Date and time live in two fields but are exposed as one
 * GregorianCalendar through inherited helpers. TLV accessors walk the container by tag:
 * tlv.get(tag) yields a value or a nested container, and getList and setList read or write the
 * repeated entries in it.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;

import net.selsania.korona.pos.zvt.messages.Message;

public final class CompletionMessage extends KnownMessage implements TlvMessage
{

   private final AutoField<CurrencyCode> currencyCode = field(KnownBitmap.BMP_49);
   private final AutoField<GregorianCalendar> date = field(KnownBitmap.BMP_AA);
   private final AutoField<ErrorCode> resultCode = field(KnownBitmap.BMP_27);
   /**
    * BMP_19 is reinterpreted with the completion status byte format, so this field decodes into a
    * CompletionStatusbyte record.
    */
   private final AutoField<CompletionStatusbyte> statusByte = field(KnownBitmap.BMP_19.as(CompletionStatusbyte.getFieldFormat()));
   private final AutoField<String> terminalId = field(KnownBitmap.BMP_29);
   private final AutoField<GregorianCalendar> time = field(KnownBitmap.BMP_0C);
   private final ContainerAutoField tlv = tlvField();

   protected CompletionMessage(Factory<?> factory)
   {
      super(factory);
   }

   public CurrencyCode getCurrencyCode()
   {
      return currencyCode.get();
   }

   public GregorianCalendar getDateTime()
   {
      // Combines the separate date and time fields through the inherited helper, and setDateTime
      // splits a value back into both.
      return getDateTime(date, time);
   }

   public List<? extends Message.Indicator> getPermittedZvtCommands()
   {
      return tlv.get(KnownTag.TAG_26).getList(KnownTag.TAG_0A);
   }

   public ErrorCode getResultCode()
   {
      return resultCode.get();
   }

   public CompletionStatusbyte getStatusByte()
   {
      return statusByte.get();
   }

   /**
    * Accepts two layouts. A single TAG_14 directly in the TLV becomes a one-element list;
    * otherwise the TAG_14 entries inside the TAG_27 container are returned. Optional.ofNullable
    * keeps List.of from receiving null, which it rejects.
    */
   public List<? extends CharacterSet> getSupportedCharacterSets()
   {
      return Optional.ofNullable(tlv.<CharacterSet>get(KnownTag.TAG_14)).<List<? extends CharacterSet>>map(List::of).orElseGet(() -> tlv.get(KnownTag.TAG_27).getList(KnownTag.TAG_14));
   }

   public String getTerminalId()
   {
      return terminalId.get();
   }

   @Override
   public AutoContainer getTlv()
   {
      return tlv;
   }

   public void setCurrencyCode(CurrencyCode value)
   {
      currencyCode.set(value);
   }

   public void setDateTime(GregorianCalendar value)
   {
      setDateTime(date, time, value);
   }

   public void setPermittedZvtCommands(List<? extends Message.Indicator> value)
   {
      tlv.get(KnownTag.TAG_26).setList(KnownTag.TAG_0A, value);
   }

   public void setResultCode(ErrorCode value)
   {
      resultCode.set(value);
   }

   public void setStatusByte(CompletionStatusbyte value)
   {
      statusByte.set(value);
   }

   /**
    * Writes only the nested TAG_27 list. If a top-level TAG_14 is also present, the getter still
    * returns that single entry instead of the list set here.
    */
   public void setSupportedCharacterSets(List<? extends CharacterSet> value)
   {
      tlv.get(KnownTag.TAG_27).setList(KnownTag.TAG_14, value);
   }

   public void setTerminalId(String value)
   {
      terminalId.set(value);
   }

   private static final class Lazy
   {
      /**
       * Holder idiom: the factory carries InstructionClass.EXEC and code 15 and builds instances
       * through the protected constructor.
       */
      public static final KnownMessage.Factory<CompletionMessage> FACTORY = new KnownMessage.Factory<CompletionMessage>(InstructionClass.EXEC, 15)
      {
         @Override
         public CompletionMessage create()
         {
            return new CompletionMessage(this);
         }
      };
   }

   public static KnownMessage.Factory<CompletionMessage> getFactory()
   {
      return Lazy.FACTORY;
   }
}
