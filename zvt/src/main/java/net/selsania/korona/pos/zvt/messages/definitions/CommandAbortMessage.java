/*
 * Defines a message type that carries a card output direction and a card reader activation, each
 * bound to its bitmap field and read or written through typed accessors. Instances come only from
 * the factory, whose create() calls the private constructor and passes itself.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

public final class CommandAbortMessage extends KnownMessage
{

   /**
    * Field initialisers run after super(factory) returns, so field(...) registers each bitmap on
    * an already constructed KnownMessage.
    */
   private final AutoField<CardOutputDirection> cardOutputDirection = field(KnownBitmap.BMP_D2);
   private final AutoField<CardReaderActivation> cardReaderActivation = field(KnownBitmap.BMP_FA);

   private CommandAbortMessage(Factory<?> factory)
   {
      super(factory);
   }

   public CardOutputDirection getCardOutputDirection()
   {
      return cardOutputDirection.get();
   }

   public CardReaderActivation getCardReaderActivation()
   {
      return cardReaderActivation.get();
   }

   public void setCardOutputDirection(CardOutputDirection value)
   {
      cardOutputDirection.set(value);
   }

   public void setCardReaderActivation(CardReaderActivation value)
   {
      cardReaderActivation.set(value);
   }

   /**
    * Holder idiom: the factory, given InstructionClass.EXEC and 0xB0, is created on the first
    * getFactory call.
    */
   private static final class Lazy
   {
      private static final KnownMessage.Factory<CommandAbortMessage> FACTORY = new KnownMessage.Factory<CommandAbortMessage>(InstructionClass.EXEC, 0xB0)
      {
         @Override
         public CommandAbortMessage create()
         {
            return new CommandAbortMessage(this);
         }
      };
   }

   public static KnownMessage.Factory<CommandAbortMessage> getFactory()
   {
      return Lazy.FACTORY;
   }
}
