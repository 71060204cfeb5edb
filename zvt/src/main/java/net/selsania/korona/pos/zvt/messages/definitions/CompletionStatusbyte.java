/*
 * Wraps a status byte as an immutable record and gives named access to five single-bit flags. Each
 * flag is a ByteBit constant: is-methods test it against value, and with-methods pass the bit's
 * set operator to map, which builds a new record, so the receiver never changes. The field format
 * is built from the constructor reference inside the Lazy holder.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.function.IntUnaryOperator;

import net.selsania.korona.pos.zvt.messages.ByteBitSet;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * The canonical constructor accepts any int; nothing in this record limits value to one byte.
 */
public record CompletionStatusbyte(int value) implements ByteBitSet
{

   private static final ByteBit DIAGNOSIS_NECESSARY = ByteBitSet.bit(1);
   private static final ByteBit OPT_ACTION_NECESSARY = ByteBitSet.bit(2);
   private static final ByteBit TERMINAL_IN_FILLING_STATION_SYSTEM_MODE = ByteBitSet.bit(3);
   private static final ByteBit TERMINAL_IN_VENDING_MACHINE_MODE = ByteBitSet.bit(4);
   /**
    * Constants are not listed in bit order. The argument to ByteBitSet.bit decides which bit a
    * flag uses, not its place in this list.
    */
   private static final ByteBit TERMINAL_INITIALISATION_NECESSARY = ByteBitSet.bit(0);

   public boolean isDiagnosisNecessary()
   {
      return DIAGNOSIS_NECESSARY.get(value);
   }

   public boolean isOptActionNecessary()
   {
      return OPT_ACTION_NECESSARY.get(value);
   }

   public boolean isTerminalInFillingStationSystemMode()
   {
      return TERMINAL_IN_FILLING_STATION_SYSTEM_MODE.get(value);
   }

   public boolean isTerminalInitialisationNecessary()
   {
      return TERMINAL_INITIALISATION_NECESSARY.get(value);
   }

   public boolean isTerminalInVendingMachineMode()
   {
      return TERMINAL_IN_VENDING_MACHINE_MODE.get(value);
   }

   /**
    * Example: create().withDiagnosisNecessary(true) starts from value 0 and returns a new record
    * in which the bit declared as bit(1) is set, while the receiver stays at 0.
    */
   public CompletionStatusbyte withDiagnosisNecessary(boolean newValue)
   {
      return map(DIAGNOSIS_NECESSARY.set(newValue));
   }

   public CompletionStatusbyte withOptActionNecessary(boolean newValue)
   {
      return map(OPT_ACTION_NECESSARY.set(newValue));
   }

   public CompletionStatusbyte withTerminalInFillingStationSystemMode(boolean newValue)
   {
      return map(TERMINAL_IN_FILLING_STATION_SYSTEM_MODE.set(newValue));
   }

   public CompletionStatusbyte withTerminalInitialisationNecessary(boolean newValue)
   {
      return map(TERMINAL_INITIALISATION_NECESSARY.set(newValue));
   }

   public CompletionStatusbyte withTerminalInVendingMachineMode(boolean newValue)
   {
      return map(TERMINAL_IN_VENDING_MACHINE_MODE.set(newValue));
   }

   /**
    * Every with-method ends here: the operator is applied to value and the result is wrapped in a
    * new record.
    */
   @Override
   public CompletionStatusbyte map(IntUnaryOperator mapping)
   {
      return new CompletionStatusbyte(mapping.applyAsInt(value));
   }

   /**
    * Delegates to ByteBitSet's bit rendering instead of the record's default form.
    */
   @Override
   public String toString()
   {
      return ByteBitSet.toString(value);
   }

   public static CompletionStatusbyte create()
   {
      return new CompletionStatusbyte();
   }

   /**
    * Starts with every bit clear, value 0. create() is a static shorthand for it.
    */
   public CompletionStatusbyte()
   {
      this(0);
   }

   /**
    * Holder idiom: the format is created on the first getFieldFormat call.
    */
   private static final class Lazy
   {
      public static final FieldFormat<CompletionStatusbyte> FIELD_FORMAT = ByteBitSet.createFieldFormat(CompletionStatusbyte::new);
   }

   public static FieldFormat<CompletionStatusbyte> getFieldFormat()
   {
      return Lazy.FIELD_FORMAT;
   }
}
